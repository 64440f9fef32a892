/*
 * Seeds six threads for one user and opens that user's thread list, which first shows five rows;
 * loading more brings in the sixth. Tests read rows past the pull-to-refresh header, like a row
 * and open it, check that a page refused for an expired token is asked for again, and check that a
 * refused first page shows the error view. rows and waitForRows are how every test knows a page
 * has arrived.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarenor.base.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.TestPull;
import com.quasalio.onemovie.bean.ThreadData;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's threads: paged, liked, their likers and their detail. */
@RunWith(RobolectricTestRunner.class)
public class PersonalThreadActivityTest {

	private JSONObject bob;
	private JSONObject me;
	private PersonalThreadActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
		// Six threads with a first page of five leave exactly one for the second page.
		for (int i = 1; i <= 6; i++) {
			TestBackend.as(bob, "/api/thread/save", "content=thread" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalThreadActivity.class)
				.putExtra("userid", String.valueOf(bob.getInt("id"))).putExtra("title", "他的圈圈");
		activity = Robolectric.buildActivity(PersonalThreadActivity.class, intent).setup().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Five rows is the first page, so every test starts from a list that has already loaded.
		waitForRows(5);
	}

	/** The rows of threads: the list's adapter also counts the pull-to-refresh header and footer. */
	private int rows() {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void waitForRows(final int count) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == count;
			}
		});
	}

	private View row(int position) {
		return TestBackend.row(list, position);
	}

	@Test
	public void threadsArePagedNewestFirst() throws Exception {
		// Newest first: the last thread saved sits at the first data row.
		assertEquals("thread6", ((ThreadData) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
		activity.onLoadMore();
		waitForRows(6);
		// The sixth row, at header+5, holds the oldest thread.
		assertEquals("thread1", ((ThreadData) list.getItemAtPosition(list.getHeaderViewsCount() + 5)).getContent());
	}

	@Test
	public void likingARowReachesTheBackendAndTheRowOpensItsLikersAndDetail() throws Exception {
		// The id is read from the row's data rather than its view, so it can be matched against
		// the backend and the intents.
		final int id = ((ThreadData) list.getItemAtPosition(list.getHeaderViewsCount())).getId();
		TestBackend.pause();
		row(0).findViewById(R.id.rlLove).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the backend as the author; the count reaches 1 only through this like.
				return ((JSONObject) TestBackend.as(bob, "GET /api/thread/info", "id=" + id)).getInt("like_count") == 1;
			}
		});

		TestBackend.pause();
		// rlRight opens the list of likers for the same thread id.
		row(0).findViewById(R.id.rlRight).performClick();
		Intent likers = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThreadLikeListActivity.class.getName(), likers.getComponent().getClassName());
		assertEquals(id, likers.getIntExtra("threadId", 0));

		// An item click at the first data position opens the thread's detail.
		list.performItemClick(row(0), list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThreadInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getIntExtra("threadId", 0));
	}

	@Test
	public void aRefusedPageShowsTheErrorAndIsAskedForAgain() throws Exception {
		// Requests are recorded from this point on, so one entry means the refused load has been
		// sent.
		final List<String> requests = TestPull.requests();
		SPUtils.saveString(activity, "remember_token", "expired");
		activity.onLoadMore();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() == 1;
			}
		});
		SPUtils.saveString(activity, "remember_token", me.getString("remember_token"));
		// With the token restored, the second load must succeed and bring row six, showing that
		// the refused page was not skipped.
		activity.onLoadMore();
		waitForRows(6);

		SPUtils.saveString(activity, "remember_token", "expired");
		// A new screen built while the token is expired gets its first page refused.
		final PersonalThreadActivity refused = Robolectric.buildActivity(PersonalThreadActivity.class, activity.getIntent()).setup().get();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The error view may not exist yet, hence the null check before isShown.
				return refused.findViewById(R.id.imgLoadError) != null && refused.findViewById(R.id.imgLoadError).isShown();
			}
		});
		// The loading view must not stay visible beside the error.
		assertFalse(refused.findViewById(R.id.rlLoading).isShown());
	}
}
