/*
 * Opens a movie's comment list for a given type extra and checks it against the backend. The first
 * test posts a comment as another user, waits for its row, likes it as the signed-in user and
 * opens the author's profile. The second starts with an expired token and expects the refusal
 * toast with the loading view hidden. Backend state is read back directly through TestBackend.as,
 * not only from the rows.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.drarenor.base.SPUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A movie's comments: listed by type, liked, and their authors. */
@RunWith(RobolectricTestRunner.class)
public class MovieCommentsActivityTest {

	@Test
	public void commentsListTakeALikeAndOpenTheirAuthor() throws Exception {
		TestBackend.start();
		final JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		// The signed-in user does the liking, so the like counted is the viewer's like on another
		// user's comment.
		final JSONObject me = TestBackend.signIn(TestBackend.mobile(), "Me");
		// The comment id is taken from the save response and later matched against the first
		// stored comment.
		final int id = ((JSONObject) TestBackend.as(bob, "/api/movie/comment/save", "id=1&score=9.0&content=great")).getInt("id");

		MovieCommentsActivity activity = Robolectric.buildActivity(MovieCommentsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MovieCommentsActivity.class).putExtra("movie_id", "1")
						.putExtra("type", "hot")).setup().get();
		// The title is derived from the type extra passed in the intent.
		assertEquals("热门", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least one data row; header and footer views alone do not count.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		final View row = TestBackend.row(list, 0);
		assertEquals("great", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());

		TestBackend.pause();
		row.findViewById(R.id.rlLove).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the row's like count to show 1, then confirms that the backend stored
				// the like on the same comment id.
				return ((TextView) row.findViewById(R.id.tvLove)).getText().toString().equals("1");
			}
		});
		JSONArray stored = (JSONArray) TestBackend.as(me, "GET /api/movie/comment/list", "id=1&type=hot&page=1");
		assertEquals(id, stored.getJSONObject(0).getInt("id"));
		assertEquals(1, stored.getJSONObject(0).getInt("like_count"));

		// The face opens the author's profile, keyed by the author's numeric id as a string.
		row.findViewById(R.id.imgFace).performClick();
		Intent author = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(String.valueOf(bob.getInt("id")), author.getStringExtra("userId"));
	}

	@Test
	public void aRefusedListShowsTheServersWordInsteadOfLoading() throws Exception {
		TestBackend.start();
		TestBackend.signIn(TestBackend.mobile(), "Me");
		// Replacing the stored token after signing in makes the list request be refused.
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "remember_token", "expired");
		MovieCommentsActivity activity = Robolectric.buildActivity(MovieCommentsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MovieCommentsActivity.class).putExtra("movie_id", "1")
						.putExtra("type", "hot")).setup().get();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The toast carries the server's refusal text, and its arrival marks the end of
				// the request.
				return "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The loading view must be hidden even though no rows arrived.
		assertEquals(View.GONE, activity.findViewById(R.id.rlLoading).getVisibility());
	}
}
