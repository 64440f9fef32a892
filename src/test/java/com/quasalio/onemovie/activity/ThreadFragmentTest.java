/*
 * Exercises ThreadFragment as the feed tab inside MainActivity. setUp signs Me in, has Bob post
 * one thread, builds MainActivity, drops the home tab's guide, switches to the feed tab and waits
 * until Bob's thread heads the list, so each test starts from a loaded feed. Tests click rows or
 * the dropdown, or call the fragment directly, then check the intents it starts, what the backend
 * stored and what the rows show. Private fragment state is read or set by reflection through
 * field().
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.bean.ThreadData;
import com.quasalio.onemovie.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The feed, MainActivity's second tab: threads, likes, follows and publishing. */
@RunWith(RobolectricTestRunner.class)
public class ThreadFragmentTest {

	/**
	 * Accounts and screen used by every test, built again by setUp before each one.
	 */
	private JSONObject me;
	private JSONObject bob;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
		TestBackend.as(bob, "/api/thread/save", "content=from+bob");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity(); // the home tab's guide
		main.findViewById(R.id.tabThread).performClick();
		// Idling runs the work the tab switch posted, so the feed's views exist before
		// pull_refresh_list is looked up.
		shadowOf(main.getMainLooper()).idle();
		list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitForFirst("from bob");
	}

	/**
	 * Returns the item just after the headers, or null while only header and footer rows exist;
	 * e.g. one header and one footer give count 2 and null, while count 3 gives the item at
	 * position 1.
	 */
	private ThreadData first() {
		int header = list.getHeaderViewsCount();
		return list.getAdapter().getCount() > header + list.getFooterViewsCount() ? (ThreadData) list.getItemAtPosition(header) : null;
	}

	private void waitForFirst(final String content) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first() != null && content.equals(first().getContent());
			}
		});
	}

	private View firstRow() {
		return TestBackend.row(list, 0);
	}

	@Test
	public void feedTabListsTheThreadsAndShowsItsGuideOnce() {
		assertEquals("Bob", first().getMember().getNickname());
		// setUp drained only the home tab's guide, so the next started activity is the feed's own
		// guide, marked by the THREADACTIVITY extra.
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideAcitivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("THREADACTIVITY", guide.getStringExtra("guide_activity"));

		// A second MainActivity starts no guide on the feed tab, so whether the guide was shown is
		// kept beyond one activity instance.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.tabThread).performClick();
		shadowOf(again.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aLikeIsCounted() throws Exception {
		final int id = first().getId();
		TestBackend.pause();
		firstRow().findViewById(R.id.rlLove).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The like reaches the server asynchronously, so its count is polled; 1 means
				// exactly one like was stored.
				return ((JSONObject) TestBackend.as(me, "GET /api/thread/info", "id=" + id)).getInt("like_count") == 1;
			}
		});
	}

	@Test
	public void aMutualFollowOpensMeetDialog() throws Exception {
		// Bob follows Me first, so Me following Bob from the row makes the follow mutual, which
		// the test expects to open MeetDialogActivity.
		TestBackend.as(bob, "/api/friend/add", "user_id=" + me.getInt("id"));
		TestBackend.pause();
		// Clears the feed's guide so the peek below only sees an activity the follow started.
		shadowOf(main).getNextStartedActivity();
		firstRow().findViewById(R.id.iv_focus_status).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place for the get that follows.
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent meet = shadowOf(main).getNextStartedActivity();
		assertEquals(MeetDialogActivity.class.getName(), meet.getComponent().getClassName());
		assertEquals(bob.getString("username"), meet.getStringExtra("username"));
		assertEquals("Bob", meet.getStringExtra("nickname"));
	}

	@Test
	public void aThreadPublishedWithTextAndAPictureAppearsInTheFeed() throws Exception {
		shadowOf(main).getNextStartedActivity();
		TestBackend.pause();
		main.findViewById(R.id.rlDropdown).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PublishedActivity.class.getName(), publish.intent.getComponent().getClassName());
		// A support fragment's startActivityForResult puts its index in the upper 16 bits of the
		// code the activity records; e.g. (1 << 16) + code masked with 0xffff gives back code.
		assertEquals(Constant.Action.UPDATE_THREADLIST, publish.requestCode & 0xffff); // the fragment's own code

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thread.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 60 by 40 JPEG gives the upload a known height, checked below as 40 on the stored
			// picture.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// PublishedActivity is built from the very intent the feed sent, plus the picture path, as
		// if that launch had happened.
		final PublishedActivity published = Robolectric.buildActivity(PublishedActivity.class,
				publish.intent.putExtra("path", photo.getPath())).setup().get();
		((android.widget.EditText) published.findViewById(R.id.etContent)).setText("my new thread");
		TestBackend.pause();
		published.findViewById(R.id.rlPublish).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return published.isFinishing();
			}
		});
		// After the RESULT_OK, waitForFirst expects the feed to list the new thread at the top.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(published).getResultCode());

		waitForFirst("my new thread");
		assertEquals(1, first().getPictures().size());
		assertEquals(40, first().getPictures().get(0).getStorage().getHeight());
		View row = firstRow(); // one's own row has no follow icon; its label stays clear of the avatar
		assertTrue(row.findViewById(R.id.tv_type).getLeft() > row.findViewById(R.id.iv_user).getRight());
	}

	@Test
	public void commentOnARowOpensTheThreadReadyToType() throws Exception {
		shadowOf(main).getNextStartedActivity();
		TestBackend.pause();
		// The comment icon opens ThreadInfoActivity; its launch intent is then used to build that
		// screen directly.
		firstRow().findViewById(R.id.rlComment).performClick();
		Intent thread = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreadInfoActivity.class.getName(), thread.getComponent().getClassName());

		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // the row was tapped
		final ThreadInfoActivity info = Robolectric.buildActivity(ThreadInfoActivity.class, thread).setup().get();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "from bob".equals(((TextView) info.findViewById(R.id.tv_content)).getText().toString());
			}
		});
		// The focused comment field and a window state that asks for a visible soft input show the
		// screen opened ready to type; the mask keeps only the state bits of softInputMode, not
		// the adjust bits.
		assertTrue(info.findViewById(R.id.et_comment).isFocused());
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
				info.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
	}

	/**
	 * Finds the feed by type among the support manager's fragments and fails the test if the tab
	 * never added one.
	 */
	private ThreadFragment feed() {
		for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ThreadFragment) {
				return (ThreadFragment) fragment;
			}
		}
		throw new AssertionError("no feed");
	}

	/**
	 * Opens a private ThreadFragment field by name for reading or writing; NoSuchFieldException
	 * means the name no longer matches.
	 */
	private static Field field(String name) throws NoSuchFieldException {
		Field field = ThreadFragment.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void aRefusedPageShowsTheServersWordAndIsAskedForAgain() throws Exception {
		final ThreadFragment feed = feed();
		// An expired token makes the next page request fail; the test expects the server's message
		// as a toast, mPageInt still 1 so the same page is asked for again, and the loading view
		// hidden.
		SPUtils.saveString(main, "remember_token", "expired");
		feed.onLoadMore();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, field("mPageInt").getInt(feed));
		assertEquals(View.GONE, feed.getView().findViewById(R.id.rlLoading).getVisibility());
	}

	@Test
	public void aPhotoFromTheCameraGoesToPublishing() throws Exception {
		ThreadFragment feed = feed();
		// the camera was opened on this file, as photo() does (Robolectric can't hand a file Uri to a camera)
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		photo.createNewFile();
		// Sets path and file as photo() would; request code 1 with RESULT_OK and null data must be
		// enough for the fragment to start PublishedActivity with that path.
		field("path").set(feed, photo.getPath());
		field("file").set(feed, photo);
		// Drains the feed's guide so the next intent read is the one the result starts.
		shadowOf(main).getNextStartedActivity();
		feed.onActivityResult(1, Activity.RESULT_OK, null);
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishedActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(photo.getPath(), publish.getStringExtra("path"));
	}
}
