/*
 * Robolectric tests of EmoticonActivity: showing the groups, picking an emoticon and sharing it to
 * QQ, and paging with pull-up. The first test waits for two groups, clicks an emoticon in the
 * second row, idles the main looper, and then shares through the dialog. The second test counts
 * requests through TestPull.requests. It makes page 2 fail with a bad token and checks that the
 * next pull asks for page 2 again.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.drarenor.base.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.TestPull;
import com.quasalio.onemovie.bean.EmoticonData;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The emoticons: the groups, a group's emoticons, picking one and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonActivityTest {

	@Test
	public void theGroupsShowAndAPickedEmoticonIsShared() throws Exception {
		TestBackend.start();
		TestBackend.signIn(TestBackend.mobile(), "Me");
		final EmoticonActivity activity = Robolectric.buildActivity(EmoticonActivity.class).setup().get();
		assertNull(activity.findViewById(R.id.rlBack)); // no 返回 that does nothing: the system Back closes it
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
			}
		});
		// The position after the header views plus one is the second group, which is named "电影".
		assertEquals("电影", ((EmoticonData) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getName());

		// TestBackend.row gives the view of list row 1, whose strip holds that group's two
		// emoticons; the second one is picked.
		ViewGroup strip = (ViewGroup) TestBackend.row(list, 1).findViewById(R.id.movieLayout);
		assertEquals(2, strip.getChildCount());
		strip.getChildAt(1).performClick();
		// Idling the main looper runs work that the click posted, so the pick is in place before
		// sharing.
		shadowOf(activity.getMainLooper()).idle();

		TestBackend.pause();
		activity.findViewById(R.id.bt_share_qq).performClick();
		// Dialog item 2 is the entry that reaches the QQ platform read below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		final Platform qq = ShareSDK.getPlatform(activity, "QQ");
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a null image URL into "null", so the check cannot throw
				// before the share arrives.
				return qq.getLastShare() != null && String.valueOf(qq.getLastShare().getImageUrl()).endsWith("/api/file?id=504");
			}
		});
		assertEquals(Platform.SHARE_IMAGE, qq.getLastShare().getShareType());
		assertTrue(qq.getLastShare().getImageUrl().endsWith("/api/file?id=504"));
	}

	@Test
	public void aPullUpAsksForTheNextGroupsAndAgainAfterItFailed() throws Exception {
		TestBackend.start();
		JSONObject me = TestBackend.signIn(TestBackend.mobile(), "Me");
		final List<String> requests = TestPull.requests();
		EmoticonActivity activity = Robolectric.buildActivity(EmoticonActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		waitForRequests(requests, 1);

		// With the token replaced, the request for page 2 is refused.
		SPUtils.saveString(activity, "remember_token", "expired"); // the next page is refused
		TestPull.up(activity, list);
		waitForRequests(requests, 2);
		// The second request asks for page 2, right after the first page.
		assertTrue(requests.get(1).contains("page=2"));

		SPUtils.saveString(activity, "remember_token", me.getString("remember_token"));
		TestBackend.pause();
		TestPull.up(activity, list);
		waitForRequests(requests, 3);
		// The failed page is not counted as loaded, so the next pull asks for page 2 again and not
		// page 3.
		assertTrue(requests.get(2).contains("page=2"));
	}

	/**
	 * Waiting for an exact count means an extra request would leave the wait unfinished instead of
	 * passing.
	 */
	private static void waitForRequests(final List<String> requests, final int count) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() == count;
			}
		});
	}
}
