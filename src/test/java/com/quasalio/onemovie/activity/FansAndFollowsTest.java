/*
 * Drives the follow and fan lists against the test backend. setUp signs in one user and creates
 * three others, with follows running both ways, so each list holds exactly three rows. list waits
 * until those rows arrive, and names reads them past the pull-to-refresh header and footer. The
 * tests then filter, unfollow, follow back and page through the lists, and use following to ask
 * the backend directly, so each check sees the server's state rather than the row's.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.drarenor.base.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.TestPull;
import com.quasalio.onemovie.bean.PYUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Fans and follows: pinyin order, the filter, following back and unfollowing. */
@RunWith(RobolectricTestRunner.class)
public class FansAndFollowsTest {

	/**
	 * The signed-in user whose lists the activities show; its remember_token is written back after
	 * a refused page.
	 */
	private JSONObject me;
	/**
	 * The three other users in creation order, so index 0 is the first name in setUp's loop and
	 * index 2 the last.
	 */
	private final List<JSONObject> others = new ArrayList<JSONObject>();

	@Before
	public void setUp() throws Exception {
		// A fresh backend for each test keeps users and follows from one test out of another.
		TestBackend.start();
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
		for (String name : new String[] {"张三", "Bob", "李四"}) {
			JSONObject user = TestBackend.signUp(TestBackend.mobile(), "secret1", name);
			// Follows are added in both directions so each user appears among the signed-in user's
			// fans and follows alike.
			TestBackend.as(user, "/api/friend/add", "user_id=" + me.getInt("id"));
			TestBackend.as(me, "/api/friend/add", "user_id=" + user.getInt("id"));
			others.add(user);
		}
	}

	/**
	 * Waits for exactly three data rows, the count setUp creates, before any assertion reads the
	 * list; changing the number of users means changing this count too.
	 */
	private static ListView list(Activity activity) throws Exception {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.plv_friends)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes the pull-to-refresh header and footer views, so those
				// are subtracted to get the data rows.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3;
			}
		});
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Positions run from the first data row to just before the footers, because the cast to
		// PYUserInfo would fail on a header or footer.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((PYUserInfo) list.getItemAtPosition(i)).getNickname());
		}
		return names;
	}

	private boolean following(JSONObject user) throws Exception {
		// The relationship flag in the user info fetched as the signed-in user is read as whether
		// that user follows the given one.
		return ((JSONObject) TestBackend.as(me, "GET /api/user/info", "user_id=" + user.getInt("id"))).getBoolean("relationship");
	}

	@Test
	public void followsListInPinyinOrderFilterAndUnfollow() throws Exception {
		FollowActivity activity = Robolectric.buildActivity(FollowActivity.class).setup().get();
		ListView list = list(activity);
		// The expected order puts the Latin name first, then the two Chinese names ordered by
		// pinyin.
		assertEquals("[Bob, 李四, 张三]", names(list).toString());

		((EditText) activity.findViewById(R.id.et_seach_friends)).setText("zh");
		// The filter text "zh" matches only the name whose pinyin starts with it.
		assertEquals("[张三]", names(list).toString());
		((EditText) activity.findViewById(R.id.et_seach_friends)).setText("");

		// Position header+1 is the second sorted row, the last name in setUp's loop, which is
		// others.get(2), the user checked at the end.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delbacklist).performClick();
		final ListView shown = list;
		// The removal shows only after the backend answers, so the test waits for two rows before
		// asserting on the names.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(shown).size() == 2;
			}
		});
		assertEquals("[Bob, 张三]", names(list).toString());
		assertFalse(following(others.get(2)));
	}

	@Test
	public void aFanIsFollowedBack() throws Exception {
		final JSONObject zhang = others.get(0);
		// Dropping the follow of others.get(0) leaves them a fan who is not followed back; after
		// sorting, this is the third row.
		TestBackend.as(me, "/api/friend/del", "user_id=" + zhang.getInt("id"));
		FansActivity activity = Robolectric.buildActivity(FansActivity.class).setup().get();
		ListView list = list(activity);
		assertEquals("[Bob, 李四, 张三]", names(list).toString());
		// Position header+2 is the last sorted name, the user just unfollowed.
		assertFalse(((PYUserInfo) list.getItemAtPosition(list.getHeaderViewsCount() + 2)).isRelationship());

		// a followed fan's row, drawn in the view of one not followed, follows nobody
		EditText filter = (EditText) activity.findViewById(R.id.et_seach_friends);
		filter.setText("zh");
		// Drawing the filtered row creates the view that the next filter's row can be recycled
		// into.
		TestBackend.row(list, 0);
		filter.setText("Bob");
		assertFalse(TestBackend.row(list, 0).findViewById(R.id.iv_focus_status).hasOnClickListeners());
		filter.setText("");

		TestBackend.pause();
		TestBackend.row(list, 2).findViewById(R.id.iv_focus_status).performClick();
		final ListView shown = list;
		// Waits for the row's own PYUserInfo to flip to followed, then confirms the follow on the
		// backend.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((PYUserInfo) shown.getItemAtPosition(shown.getHeaderViewsCount() + 2)).isRelationship();
			}
		});
		assertTrue(following(zhang));
	}

	/** Pulls up for the next page while the backend refuses it, then again: the page asked for is the same. */
	private void failedPageIsAskedForAgain(Activity activity) throws Exception {
		// Only requests sent from this point on are recorded, so the refused call is the first
		// entry and the retry the second.
		final List<String> requests = TestPull.requests();
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.plv_friends);
		// With an unknown token, the backend refuses the next page.
		SPUtils.saveString(activity, "remember_token", "expired");
		TestPull.up(activity, view);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() == 1;
			}
		});
		// Restoring the real token lets the retry succeed; the assertion then checks that the
		// failed page number was not advanced past 2.
		SPUtils.saveString(activity, "remember_token", me.getString("remember_token"));
		TestBackend.pause();
		TestPull.up(activity, view);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() == 2;
			}
		});
		assertTrue(requests.get(1).contains("page=2"));
	}

	@Test
	public void aFailedPageOfFollowsOrFansIsAskedForAgain() throws Exception {
		FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
		// Waiting for the first page matters, because the next page is page 2 only once page 1 has
		// loaded.
		list(follows);
		failedPageIsAskedForAgain(follows);

		FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
		list(fans);
		failedPageIsAskedForAgain(fans);
	}
}
