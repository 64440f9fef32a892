/*
 * Tests for sending feedback and for leaving the blacklist, signed in as "Me".
 * server.suggestionCount and the backend's blacklist show what reached the server.
 * EMContactManager shows the chat-side blacklist. suggest fills in the feedback and waits for a
 * given toast. waitForRequests counts the loads recorded by TestPull, which tells one list load
 * from the next.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.TestPull;

import java.util.List;
import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, and managing the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionAndBlackListTest {

	private BackendServer server;
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
	}

	/**
	 * btnSuggestion is called directly with a null view. The wait then ends only on the exact
	 * toast text asked for.
	 */
	private void suggest(final SuggestionActivity activity, String text, final String reply) throws Exception {
		((EditText) activity.findViewById(R.id.et_suggestion)).setText(text);
		activity.btnSuggestion(null);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
		int before = server.suggestionCount();
		SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		suggest(activity, "", "反馈内容不能为空");
		assertFalse(activity.isFinishing());
		// The empty text was refused without storing anything, and the screen stays open for a
		// second try.
		assertEquals(before, server.suggestionCount());

		suggest(activity, "很好用", "反馈成功");
		// Non-empty feedback adds exactly one stored suggestion.
		assertEquals(before + 1, server.suggestionCount());
	}

	@Test
	public void unblockingThroughTheBlacklistReachesTheBackendAndTheChat() throws Exception {
		final JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		TestBackend.as(me, "/api/blacklist/add", "user_id=" + bob.getInt("id"));
		// Bob goes into both the backend and the chat blacklists, because removal is checked in
		// both.
		EMContactManager.getInstance().addUserToBlackList(bob.getString("username"), true);

		BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_backlist)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes the header and footer views that the pull-to-refresh
				// list adds. The wait ends once at least one real row has loaded.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// Position headerViewsCount is the first real row, which is Bob. A long click there opens
		// the dialog with the remove action.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		TestBackend.pause();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delbacklist).performClick();
		// The backend list is polled until it is empty, then the chat blacklist until Bob's
		// username is gone.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((JSONArray) TestBackend.as(me, "GET /api/black/list", "")).length() == 0;
			}
		});
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !EMContactManager.getInstance().getBlackListUsernames().contains(bob.getString("username"));
			}
		});
	}

	@Test
	public void aBlacklistEmptiedElsewhereShowsNobodyOnReturn() throws Exception {
		JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		TestBackend.as(me, "/api/blacklist/add", "user_id=" + bob.getInt("id"));
		// The requests list grows by one on each list load, so its size marks which load the
		// screen has reached.
		List<String> requests = TestPull.requests();
		ActivityController<BlackListActivity> controller = Robolectric.buildActivity(BlackListActivity.class).setup();
		ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.lv_backlist)).getRefreshableView();
		waitForRequests(requests, 2); // as it is made and as it shows
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		TestBackend.as(me, "/api/blacklist/del", "user_id=" + bob.getInt("id")); // on Bob's page, say
		// Going through pause, stop, restart and resume is the same as coming back to the screen.
		// That triggers a third load, which sees the list emptied on the backend.
		controller.pause().stop().restart().resume();
		waitForRequests(requests, 3);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	private static void waitForRequests(final List<String> requests, final int count) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The size must match exactly, so the wait ends on the load counted and not on a
				// later one.
				return requests.size() == count;
			}
		});
	}
}
