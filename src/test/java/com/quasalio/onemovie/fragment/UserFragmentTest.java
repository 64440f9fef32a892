/*
 * Exercises the user tab of MainActivity against a local backend. setUp seeds it with one thread
 * by me, one favourite movie and one visit to me from a second user. Helpers switch the tab's
 * ViewPager, find each page fragment by its FragmentPagerAdapter tag "android:switcher:<pager
 * id>:<position>", and wait until its grid holds an expected number of cells or its error layout
 * shows. Failures come from a spoiled remember_token or from the backend's setFailing switch,
 * which is turned off again in finally. Clicks are checked through the intent the activity starts
 * next.
 */
package com.quasalio.onemovie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drarenor.base.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.TestPull;
import com.quasalio.onemovie.activity.FavoriteInfoActivity;
import com.quasalio.onemovie.activity.MainActivity;
import com.quasalio.onemovie.activity.MovieInfoActivity;
import com.quasalio.onemovie.activity.PersonalActivity;
import com.quasalio.onemovie.activity.SettingActivity;
import com.quasalio.onemovie.activity.ThreadInfoActivity;
import com.quasalio.onemovie.activity.point.PointActivity;
import com.quasalio.onemovie.bean.ThreadData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Me tab: the user's summary, their threads, favourites and visitors, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

	private BackendServer server;
	private JSONObject me;
	private MainActivity main;
	private UserFragment user;
	/**
	 * The id from the thread/save reply. The grid must hand it to ThreadInfoActivity, and it must
	 * come back as the last cell after a load more.
	 */
	private int threadId;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
		JSONObject bob = TestBackend.signUp(TestBackend.mobile(), "secret1", "Bob");
		// Seeds one thread, a favourite for movie 2, and Bob as a visitor, using my id from the
		// sign-in reply.
		threadId = ((JSONObject) TestBackend.as(me, "/api/thread/save", "content=mine")).getInt("id");
		TestBackend.as(me, "/api/favorite/movie", "movie_id=2");
		TestBackend.as(bob, "/api/user/visitors/add", "user_id=" + me.getInt("id"));
		openMeTab();
	}

	/**
	 * Also called again after the token is changed, so that a fresh MainActivity reads the new
	 * token.
	 */
	private void openMeTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tabUser).performClick();
		// Idling runs the fragment transaction from the tab click, so findFragmentById finds the
		// tab.
		shadowOf(main.getMainLooper()).idle();
		user = (UserFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
		// getNextStartedActivity removes what it returns, so the loop ends once every intent
		// started so far is drained. Later checks then see only the intents a test triggers.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the home tab's first-run guide
		}
	}

	private String text(int id) {
		return ((TextView) user.getView().findViewById(id)).getText().toString();
	}

	/** The grid of the pager's page, once it holds that many cells. */
	private GridView page(int position, final int cells) throws Exception {
		((android.support.v4.view.ViewPager) user.getView().findViewById(R.id.viewPagerUser)).setCurrentItem(position);
		// Idling lets the pager attach the page fragment, so the tag lookup finds it.
		shadowOf(main.getMainLooper()).idle();
		Fragment fragment = user.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUser + ":" + position);
		final GridView grid = ((PullToRefreshGridView) fragment.getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == cells;
			}
		});
		return grid;
	}

	/** The page's view once its load has failed: the error layout up, the loading one gone. */
	private View failedPage(int position) throws Exception {
		((android.support.v4.view.ViewPager) user.getView().findViewById(R.id.viewPagerUser)).setCurrentItem(position);
		shadowOf(main.getMainLooper()).idle();
		final View page = user.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerUser + ":" + position).getView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test waits for the error layout to show, then requires the loading layout to
				// be hidden as well.
				return page.findViewById(R.id.rlLoadError).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, page.findViewById(R.id.rlLoading).getVisibility());
		return page;
	}

	private Intent click(View view) {
		TestBackend.pause();
		view.performClick();
		// Null if the click started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void theTabShowsTheUsersDataAndCompleteness() throws Exception {
		assertEquals("昵称：Me", text(R.id.tvNickName));
		assertEquals("一一号：" + me.getString("user_no"), text(R.id.tvUserNo));
		assertEquals("当前积分：0", text(R.id.tv_integral));
		assertEquals(View.VISIBLE, user.getView().findViewById(R.id.rlComplete).getVisibility());
		// The percentage comes from the sign-in reply's perfect field.
		assertEquals("资料完善度为 " + me.getInt("perfect") + "%，完善可提升关注度哦~", text(R.id.tvComplete));
	}

	@Test
	public void eachPageListsWhatTheBackendHoldsForTheUser() throws Exception {
		// Two cells for one thread: the first cell is the publish cell, so the saved thread sits
		// at position 1. The publish cell's picture URL must answer 200 from the local backend.
		GridView threads = page(0, 2);
		String publishCell = ((ThreadData) threads.getItemAtPosition(0)).getPictures().get(0).getUrl();
		assertEquals(200, ((HttpURLConnection) new URL(publishCell).openConnection()).getResponseCode());
		threads.performItemClick(null, 1, 1);
		Intent thread = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreadInfoActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(threadId, thread.getIntExtra("threadId", 0));

		// One favourite and one visitor were seeded, so each of the other pages holds one cell.
		page(1, 1);
		GridView visitors = page(2, 1);
		visitors.performItemClick(null, 0, 0);
		Intent visitor = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), visitor.getComponent().getClassName());
	}

	@Test
	public void aFavouriteOpensItsDetailAndItsPosterTheMovie() throws Exception {
		GridView favourites = page(1, 1);
		favourites.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoriteInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The movie id arrives as the string "2", the movie favourited in setUp.
		assertEquals("2", detail.getStringExtra("movieId"));

		FavoriteInfoActivity info = Robolectric.buildActivity(FavoriteInfoActivity.class, detail).setup().get();
		info.findViewById(R.id.ivMovie).performClick();
		Intent movie = shadowOf(info).getNextStartedActivity();
		assertEquals(MovieInfoActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals("2", movie.getStringExtra("id"));
	}

	@Test
	public void anExpiredSessionShowsEachPageTheErrorAndTheBackendsMessage() throws Exception {
		// The token is spoiled before the tab is reopened, so every page's first load is refused.
		SPUtils.saveString(RuntimeEnvironment.getApplication(), "remember_token", "expired");
		openMeTab();
		for (int position = 0; position < 3; position++) {
			failedPage(position);
			// Each of the three pages shows the error layout and the backend's message as a toast.
			assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aFailedLoadMoreOfThreadsRetriedGivesEachThreadOnce() throws Exception {
		// With the thread from setUp there are now 13. The broadcast makes the page reload from
		// the start.
		for (int i = 0; i < 12; i++) {
			TestBackend.as(me, "/api/thread/save", "content=more" + i);
		}
		main.sendBroadcast(new Intent("com.mw.onemovie.publishthread")); // as after publishing
		// 13 cells are the publish cell plus 12 threads, which leaves the first thread saved for
		// the next page.
		GridView threads = page(0, 13);
		// The pull view is the grid's grandparent, and the page view, holding the error and
		// loading layouts, is the pull view's parent.
		PullToRefreshGridView pull = (PullToRefreshGridView) threads.getParent().getParent();
		final View page = ((View) pull.getParent());
		server.setFailing("/api/thread/list", true);
		try {
			TestPull.up(main, pull);
			failedPage(0);
		} finally {
			server.setFailing("/api/thread/list", false);
		}
		// Clicking the error image retries. Once loading is hidden, the count must still be 13, so
		// the retry duplicated nothing.
		click(page.findViewById(R.id.imgLoadError));
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.rlLoading).getVisibility() == View.GONE;
			}
		});
		assertEquals(13, threads.getAdapter().getCount());
		TestPull.up(main, pull);
		// The load more then adds only the oldest thread, the one from setUp, at position 13.
		assertEquals(threadId, ((ThreadData) page(0, 14).getItemAtPosition(13)).getId());
	}

	@Test
	public void aPageLeftBeforeItsRequestFailsTakesTheAnswerQuietly() throws Exception {
		page(0, 2);
		page(1, 1);
		// The tab's own loads are answered first, so the list requests still to come are those of
		// the three pages below.
		page(2, 1); // the tab's own loads are answered
		final String[] paths = {"/api/thread/list", "/api/favorite/list", "/api/user/visitors/list"};
		final List<String> requests = TestPull.requests();
		// A bare FragmentActivity hosts the pages, apart from MainActivity.
		FragmentManager host = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		for (String path : paths) {
			server.setFailing(path, true);
		}
		try {
			for (Fragment page : new Fragment[] {new PublishFragment(), new FavoriteFragment(), new VisitorFragment()}) {
				host.beginTransaction().add(android.R.id.content, page).commit();
				host.executePendingTransactions(); // the page asks for its list
				host.beginTransaction().remove(page).commit();
				host.executePendingTransactions(); // and is left before the answer
			}
			TestBackend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					int answered = 0;
					for (String url : requests) {
						for (String path : paths) {
							// A path followed by "?" marks one page's list request. One each gives
							// 3, and the test passes if their failing replies reach the removed
							// pages without throwing.
							answered += url.contains(path + "?") ? 1 : 0;
						}
					}
					return answered == 3;
				}
			});
		} finally {
			for (String path : paths) {
				server.setFailing(path, false);
			}
		}
	}

	@Test
	public void theRowsOpenTheirScreens() {
		assertEquals(SettingActivity.class.getName(), click(user.getView().findViewById(R.id.rlSetting)).getComponent().getClassName());
		assertEquals(PointActivity.class.getName(), click(user.getView().findViewById(R.id.rl_point)).getComponent().getClassName());
		Intent profile = click(user.getView().findViewById(R.id.rlUserInfo));
		assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
		// The profile row passes my id as a string, and the flag must then be set.
		assertEquals(String.valueOf(me.optInt("id")), profile.getStringExtra("userId"));
		assertTrue(com.quasalio.onemovie.app.MyApplication.isLocalUserData);
	}
}
