package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.constant.Constant;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The feed as a screen of its own, started as the host would. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

	@Test
	public void listsTheFeedDropsADeletedThreadAndOpensPublishing() throws Exception {
		TestBackend.start();
		JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		TestBackend.signIn(TestBackend.mobile(), "Me");
		int id = ((JSONObject) TestBackend.as(bob, "/api/thread/save", "content=hello")).getInt("id");

		final ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		int rows = list.getAdapter().getCount();
		activity.sendBroadcast(new Intent("com.mw.onemovie.deletethread").putExtra("delete_id", id));
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(rows - 1, list.getAdapter().getCount());

		shadowOf(activity).getNextStartedActivity();
		TestBackend.pause();
		activity.findViewById(R.id.rlDropdown).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PublishedActivity.class.getName(), publish.intent.getComponent().getClassName());
		assertEquals(Constant.Action.UPDATE_THREADLIST, publish.requestCode);
	}
}
