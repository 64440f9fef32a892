/*
 * Drives ThreadActivity, the feed shown as a screen of its own, against TestBackend. Each test
 * starts the backend, creates accounts and threads through its API, builds the activity with
 * Robolectric's setup(), and polls until the list holds the expected rows before acting. The tests
 * then check three things: that the delete broadcast shrinks the list, that a recycled row's
 * follow and like buttons act on the thread it now shows, and that the camera's file survives a
 * rebuild of the screen.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.bean.ThreadData;
import com.quasalio.onemovie.constant.Constant;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The feed as a screen of its own, started as the host would. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

	@Test
	public void listsTheFeedDropsADeletedThreadAndOpensPublishing() throws Exception {
		// signIn picks the account the app acts as, as the remember_token swaps in the second test
		// show, so Bob's thread belongs to someone else.
		TestBackend.start();
		JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		TestBackend.signIn(TestBackend.mobile(), "Me");
		// as() posts a form body as Bob; the returned id is the value the delete broadcast carries
		// below.
		int id = ((JSONObject) TestBackend.as(bob, "/api/thread/save", "content=hello")).getInt("id");

		final ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer views are counted by the adapter, so data has arrived only
				// once the count exceeds them; e.g. one header and one footer give 2 on an empty
				// feed and 3 with Bob's thread.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		int rows = list.getAdapter().getCount();
		// delete_id names the thread to drop; ThreadInfoActivityTest checks that the same action
		// and extra are sent when a thread is deleted.
		activity.sendBroadcast(new Intent("com.mw.onemovie.deletethread").putExtra("delete_id", id));
		// Idling the main looper delivers the broadcast to the activity's receiver before the
		// count is read again.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(rows - 1, list.getAdapter().getCount());

		// Discards an activity the screen may have started on its own, so the next intent read is
		// the one the click launches.
		shadowOf(activity).getNextStartedActivity();
		TestBackend.pause();
		activity.findViewById(R.id.rlDropdown).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PublishedActivity.class.getName(), publish.intent.getComponent().getClassName());
		// Unlike the fragment case, the activity's own request code is recorded unmasked.
		assertEquals(Constant.Action.UPDATE_THREADLIST, publish.requestCode);
	}

	/**
	 * Returns the adapter index of the first ThreadData with this content, or -1; header and
	 * footer items fail the instanceof check, so the index already counts them and can be passed
	 * straight to getView.
	 */
	private static int position(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ThreadData && content.equals(((ThreadData) item).getContent())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aRowOfAFollowedMemberFollowsNobodyAndARefusedLikeLetsTheNextOneThrough() throws Exception {
		TestBackend.start();
		JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		JSONObject carl = TestBackend.signUp(TestBackend.mobile(), "secret1", "Carl");
		JSONObject me = TestBackend.signIn(TestBackend.mobile(), "Me");
		// Me follows Carl only, so the follow list must end with exactly one entry.
		TestBackend.as(me, "/api/friend/add", "user_id=" + carl.getInt("id"));
		// %27 is the URL-encoded apostrophe, so the stored contents read bob's and carl's.
		final int id = ((JSONObject) TestBackend.as(bob, "/api/thread/save", "content=bob%27s")).getInt("id");
		TestBackend.as(carl, "/api/thread/save", "content=carl%27s");
		ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return position(list, "bob's") >= 0 && position(list, "carl's") >= 0;
			}
		});

		View row = list.getAdapter().getView(position(list, "bob's"), null, list);
		// Passing Bob's row as convertView mimics scrolling; the assertion below confirms the
		// adapter rebinds that same view to Carl's thread.
		View recycled = list.getAdapter().getView(position(list, "carl's"), row, list); // scrolled on to Carl's thread
		assertEquals(row, recycled);
		TestBackend.pause();
		// The icon on the rebound row must act on Carl, whom Me already follows, so no new follow
		// may appear; a follow of Bob would make the list hold two.
		recycled.findViewById(R.id.iv_focus_status).performClick();
		TestBackend.settle();
		// page 1 with limit 10 is wide enough to show any extra follow the click might have added.
		JSONArray follows = (JSONArray) TestBackend.as(me, "GET /api/follow/list", "page=1&limit=10");
		assertEquals(1, follows.length()); // Carl alone
		assertEquals(carl.getInt("id"), follows.getJSONObject(0).getJSONObject("member").getInt("id"));

		// A fresh view, not recycled, is used for the like checks.
		row = list.getAdapter().getView(position(list, "bob's"), null, list);
		// With an invalid token the first like is refused; restoring Me's token and clicking again
		// checks that the refusal does not stop the next click.
		SPUtils.saveString(activity, "remember_token", "expired");
		TestBackend.pause();
		row.findViewById(R.id.rlLove).performClick();
		TestBackend.settle();
		SPUtils.saveString(activity, "remember_token", me.getString("remember_token"));
		TestBackend.pause();
		row.findViewById(R.id.rlLove).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A like_count of exactly 1 means only the second click was stored.
				return ((JSONObject) TestBackend.as(bob, "GET /api/thread/info", "id=" + id)).getInt("like_count") == 1;
			}
		});
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRebuiltGoesToPublishing() throws Exception {
		TestBackend.start();
		TestBackend.signIn(TestBackend.mobile(), "Me");
		ActivityController<ThreadActivity> controller = Robolectric.buildActivity(ThreadActivity.class).setup();
		// the camera was opened on this file, as photo() does (Robolectric can't hand a file Uri to a camera)
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		photo.createNewFile();
		// onActivityResult finds the photo through these two private fields, so both are set
		// before recreate() to check that they survive it.
		java.lang.reflect.Field path = ThreadActivity.class.getDeclaredField("path");
		path.setAccessible(true);
		path.set(controller.get(), photo.getPath());
		java.lang.reflect.Field file = ThreadActivity.class.getDeclaredField("file");
		file.setAccessible(true);
		file.set(controller.get(), photo);

		controller.recreate(); // the system took the screen down while the camera was open
		// Drains every activity started while the screen was rebuilt, so the next one read is the
		// one onActivityResult starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// Request code 1 with RESULT_OK and null data; the path must come from the rebuilt
		// instance's state, not from the Intent.
		controller.get().onActivityResult(1, Activity.RESULT_OK, null);
		Intent publish = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(PublishedActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(photo.getPath(), publish.getStringExtra("path"));
	}
}
