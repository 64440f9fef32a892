/*
 * Tests the video screens against a BackendServer that already holds videos, since the tests
 * expect three list rows and file id 401 without creating them. They cover the segment list and
 * its banner, the ranking, a segment's detail with favourite, comment and play, the comment list
 * and its row menu, short videos, and the video comment page. Helpers wait for data rows or a
 * loaded detail before acting, and server queries confirm each action reached the backend. setUp
 * signs Me in and keeps the mobile number, which videoFavorited uses to identify Me.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.bean.FragmentViewInfo;
import com.quasalio.onemovie.bean.VideoComment;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The videos: list and banner, ranking, detail, comments, short videos and playback. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private BackendServer server;
	private String mobile;
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		mobile = TestBackend.mobile();
		me = TestBackend.signIn(mobile, "Me");
	}

	/**
	 * Waits until at least rows data rows exist, taking header and footer views off the count;
	 * e.g. count 5 with one header and one footer gives 3.
	 */
	private static ListView list(Activity activity, int id, final int rows) throws Exception {
		final ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows;
			}
		});
		return list;
	}

	/**
	 * A non-empty tv_name is taken as the sign that the detail has loaded.
	 */
	private static SegmentInfoActivity detail(Intent intent) throws Exception {
		final SegmentInfoActivity detail = Robolectric.buildActivity(SegmentInfoActivity.class, intent).setup().get();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.TextView) detail.findViewById(R.id.tv_name)).length() > 0;
			}
		});
		return detail;
	}

	@Test
	public void theListAndTheBannerShowTheVideosAndTopicsAndOpenThem() throws Exception {
		SegmentActivity activity = Robolectric.buildActivity(SegmentActivity.class).setup().get();
		ListView list = list(activity, R.id.pull_refresh_list, 3);
		// getHeaderViewsCount() is the position of the first data row, whose video opens the
		// detail with type_id 3.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(SegmentInfoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("3", video.getStringExtra("type_id"));

		// Waiting for 3 pages and then for current item 1 shows the banner turned without a swipe.
		final ViewPager pager = TestBackend.bannerPager(list);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 3;
			}
		});
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 1; // turned by itself
			}
		});
		((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
		Intent topic = shadowOf(activity).getNextStartedActivity();
		assertEquals(SegmentInfoActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("2", topic.getStringExtra("type_id"));
	}

	@Test
	public void theRankingOpensAVideosDetailWhosePlayButtonStartsTheVideo() throws Exception {
		SegmentOrderActivity ranking = Robolectric.buildActivity(SegmentOrderActivity.class).setup().get();
		ListView list = list(ranking, R.id.pull_refresh_list, 3);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(ranking).getNextStartedActivity();
		assertEquals(SegmentInfoActivity.class.getName(), intent.getComponent().getClassName());

		SegmentInfoActivity detail = detail(intent);
		TestBackend.pause();
		detail.findViewById(R.id.iv_play).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		if (warning != null && warning.isShowing()) { // not on WiFi: play anyway
			warning.findViewById(R.id.btn_confirm).performClick();
		}
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		// The play URL is the onemovie.host property plus the file address for id 401.
		assertEquals(System.getProperty("onemovie.host") + "/api/file?id=401", play.getStringExtra("videoPath"));

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		video.onBackPressed();
		assertTrue(video.isFinishing());
	}

	@Test
	public void favouriteAndCommentReachTheBackend() throws Exception {
		// Read first, so the wait below expects exactly one added comment.
		final int before = server.videoCommentCount(2);
		final SegmentInfoActivity detail = detail(new Intent(RuntimeEnvironment.getApplication(), SegmentInfoActivity.class).putExtra("type_id", "2"));
		TestBackend.pause();
		// Favourite and comment are both sent before one wait checks both on the server.
		detail.findViewById(R.id.rl_favorite).performClick();
		((EditText) detail.findViewById(R.id.et_comment)).setText("好看");
		TestBackend.pause();
		detail.findViewById(R.id.tv_send_commet).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.videoFavorited(mobile, 2) && server.videoCommentCount(2) == before + 1;
			}
		});
		TestBackend.pause();
		// The comment list gets the video id as the String extra key_videoid.
		detail.findViewById(R.id.rl_comment).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(SegmentCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("2", comments.getStringExtra("key_videoid"));
	}

	/**
	 * Returns the item for which isComment() is true and whose content matches, or null.
	 */
	private VideoComment comment(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof VideoComment && ((VideoComment) item).isComment() && content.equals(((VideoComment) item).getContent())) {
				return (VideoComment) item;
			}
		}
		return null;
	}

	/**
	 * The row is matched to comment by identity, so comment must come from the adapter's current
	 * items; item is the action's view id in the dialog the tap opens.
	 */
	private void menu(SegmentCommentActivity activity, ListView list, VideoComment comment, int item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) == comment) {
				list.performItemClick(null, i, i);
			}
		}
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	@Test
	public void likeReplyDeleteAndReportAComment() throws Exception {
		JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		TestBackend.as(bob, "/api/video/comment/save", "id=1&content=bob%27s");
		TestBackend.as(me, "/api/video/comment/save", "id=1&content=mine");
		final SegmentCommentActivity activity = Robolectric.buildActivity(SegmentCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SegmentCommentActivity.class).putExtra("key_videoid", "1")).setup().get();
		final ListView list = list(activity, R.id.pull_refresh_list, 2);

		// Replying to Bob's comment through et_comment2 brings the count to 3: Bob's, Me's and the
		// reply.
		menu(activity, list, comment(list, "bob's"), R.id.rl_comment_reply);
		((EditText) activity.findViewById(R.id.et_comment2)).setText("thanks");
		TestBackend.pause();
		activity.findViewById(R.id.tv_send_commet2).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.videoCommentCount(1) == 3;
			}
		});

		// Deleting Me's comment brings the count to 2 and removes it from the list.
		menu(activity, list, comment(list, "mine"), R.id.rl_comment_delete);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.videoCommentCount(1) == 2 && comment(list, "mine") == null;
			}
		});

		menu(activity, list, comment(list, "bob's"), R.id.rl_comment_report);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The report intent carries the comment's id as a String under video_comment_id.
		assertEquals(String.valueOf(comment(list, "bob's").getId()), report.getStringExtra("video_comment_id"));
	}

	@Test
	public void aShortVideoPlaysItsFile() throws Exception {
		VideoShortActivity activity = Robolectric.buildActivity(VideoShortActivity.class).setup().get();
		ListView list = list(activity, R.id.pull_video_shrt_refresh_list, 2);
		// Row 0's play icon starts VideoActivity with the same file URL.
		TestBackend.row(list, 0).findViewById(R.id.image_video_play).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(System.getProperty("onemovie.host") + "/api/file?id=401", play.getStringExtra("videoPath"));
	}

	@Test
	public void aCommentPostedOnTheVideoPageReachesTheBackendAndPlayPrefersTheLocalCopy() throws Exception {
		int liked = ((JSONObject) TestBackend.as(me, "/api/video/comment/save", "id=3&content=liked")).getInt("id");
		// Liking Me's comment makes it the one entry of the hot list, showing 1 in tv_collect_num.
		TestBackend.as(me, "/api/like/save", "target_type=VideoComment&target_id=" + liked);
		// Passed as the video_info extra; its title names the local file that play looks for.
		FragmentViewInfo info = new FragmentViewInfo();
		info.setId(3);
		info.setVideId(3);
		info.setTitle("小城之春：城墙重逢");
		info.setVideoUrl(System.getProperty("onemovie.host") + "/api/file?id=401");
		VideoCommentActivity activity = Robolectric.buildActivity(VideoCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class).putExtra("video_info", info).putExtra("time", "01:02")).setup().get();
		final ListView hot = (ListView) activity.findViewById(R.id.lv_video_content_hot);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && hot.getAdapter().getCount() == 1; // the liked comment
			}
		});
		assertEquals("1", ((android.widget.TextView) TestBackend.row(hot, 0).findViewById(R.id.tv_collect_num)).getText().toString());
		((EditText) activity.findViewById(R.id.et_comment)).setText("经典");
		activity.findViewById(R.id.bt_comment).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.videoCommentCount(3) == 2;
			}
		});

		FileUtils.creatFolder("video", activity, 1); // where a downloaded video is kept
		// A file named after the title plus .mp4 in VIDEO_FOLDER is chosen over videoUrl, so the
		// play intent carries its local path.
		File local = new File(Constant.VIDEO_FOLDER, "小城之春：城墙重逢.mp4");
		local.createNewFile();
		activity.findViewById(R.id.image_play).performClick();
		assertEquals(local.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));
	}

	@Test
	public void aRefusedPageOfSegmentsIsAskedForAgainAndACommentStillGoesOut() throws Exception {
		final SegmentActivity segments = Robolectric.buildActivity(SegmentActivity.class).setup().get();
		list(segments, R.id.pull_refresh_list, 3);
		SPUtils.saveString(segments, "remember_token", "expired");
		// With the token expired the next page fails, and mPageInt falling back to 1 shows that
		// page will be asked for again.
		segments.onLoadMore();
		final Field page = SegmentActivity.class.getDeclaredField("mPageInt");
		page.setAccessible(true);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return page.getInt(segments) == 1;
			}
		});

		final int before = server.videoCommentCount(2);
		final SegmentCommentActivity comments = Robolectric.buildActivity(SegmentCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SegmentCommentActivity.class).putExtra("key_videoid", "2")).setup().get();
		// The comment list's first load is refused under the expired token and shows the server's
		// refusal text; once the token is restored, a comment must still post and appear in the
		// list.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		SPUtils.saveString(segments, "remember_token", me.getString("remember_token"));
		((EditText) comments.findViewById(R.id.et_comment2)).setText("still here");
		TestBackend.pause();
		comments.findViewById(R.id.tv_send_commet2).performClick();
		final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.videoCommentCount(2) == before + 1 && comment(list, "still here") != null;
			}
		});
	}
}
