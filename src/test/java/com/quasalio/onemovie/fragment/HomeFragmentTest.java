/*
 * Robolectric tests drive MainActivity's home tab against a local test backend. setUp starts the
 * backend, signs a user in, takes its test music service and gives the song URL fake media info,
 * then opens the activity and waits until the card pager holds three cards. Each test then clicks
 * views, sends broadcasts or idles the main looper. It checks the result in the views, in
 * Robolectric shadows (started activities, dialogs, toasts, receivers, broadcasts, player state)
 * or by querying the backend as the signed-in user.
 */
package com.quasalio.onemovie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.activity.MainActivity;
import com.quasalio.onemovie.activity.MovieInfoActivity;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.load.DownloadUtil;
import com.quasalio.onemovie.service.MusicService;
import com.quasalio.onemovie.service.TestMusicService;
import com.quasalio.onemovie.view.PullToRefreshViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The home tab: the day's movie cards, their music, downloads, sharing and saving. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Path of the song on the backend; joined to the "onemovie.host" system property it forms the
	 * URL that both playing and downloading use.
	 */
	private static final String MP3 = "/api/file?id=201";

	/**
	 * The signed-in user's record, passed to TestBackend.as to query the backend on that user's
	 * behalf.
	 */
	private JSONObject me;
	/**
	 * Kept so tests can pause, stop and destroy the activity, or open a fresh one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ViewPager pager;
	private TestMusicService service;

	@Before
	public void setUp() throws Exception {
		// The backend must run before signing in and before the activity opens, since opening
		// waits for cards loaded from it.
		TestBackend.start();
		me = TestBackend.signIn(TestBackend.mobile(), "Me");
		// The media info registered next gives the song URL a 30000 ms duration and no preparation
		// delay, so the shadow player can prepare and play it.
		service = TestBackend.musicService();
		// the music as the device would play it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("onemovie.host") + MP3),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		open();
	}

	private void open() throws Exception {
		// setup() takes the activity through create, start and resume, so the home fragment and
		// its views exist.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		pager = ((PullToRefreshViewPager) main.findViewById(R.id.pull_refresh_viewpager)).getRefreshableView();
		// Blocks until the adapter holds all three cards; assertions such as VOL.3 on the first
		// card and the counts after a refresh rely on this.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
		// Consuming this intent leaves later getNextStartedActivity calls to return only
		// activities a test itself starts.
		shadowOf(main).getNextStartedActivity(); // the first-run guide
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		TestBackend.pause();
		main.findViewById(id).performClick();
	}

	/**
	 * The item id is looked up in the latest dialog, the one the share button has just opened.
	 */
	private void share(int item) {
		click(R.id.imgShare);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	@Test
	public void theCardsShowTheBackendsMoviesNewestFirstAndOpenTheMovie() {
		assertEquals("VOL.3", text(R.id.tvVol));
		assertEquals("2016/03/03", text(R.id.tvDate));
		assertEquals("在那遥远的地方", text(R.id.tvMusicName));

		TestBackend.pause();
		// Card 0 shows the newest movie, so the started activity must carry id "3".
		pager.getChildAt(0).findViewById(R.id.moveinfo).performClick();
		Intent movie = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieInfoActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals("3", movie.getStringExtra("id"));
	}

	@Test
	public void aFavouriteReachesTheBackend() throws Exception {
		click(R.id.imgLove);
		// Checked through the backend's movie info as the user, so it passes only once the
		// favourite request has reached the server.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((JSONObject) TestBackend.as(me, "GET /api/movie/info", "id=3")).getBoolean("favorited");
			}
		});
	}

	@Test
	public void playStartsTheLastCardsMusicAndTheNotificationButtonPausesIt() throws Exception {
		// Item 2 is the last card; its song must be what the player loads.
		pager.setCurrentItem(2);
		click(R.id.imgPlay);
		Dialog warning = ShadowDialog.getLatestDialog();
		if (warning != null && warning.isShowing()) { // not on WiFi: play anyway
			warning.findViewById(R.id.btn_confirm).performClick();
		}
		// Read by reflection from the service taken in setUp.
		final MediaPlayer player = player();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying();
			}
		});
		assertEquals(DataSource.toDataSource(System.getProperty("onemovie.host") + MP3), shadowOf(player).getDataSource());

		// Mimics the notification's play button; idling lets the receiver run on the main looper
		// before the player is checked.
		main.sendBroadcast(new Intent(HomeFragment.ACTION_BUTTON).putExtra(HomeFragment.INTENT_BUTTONID_TAG, HomeFragment.BUTTON_PALY_ID));
		shadowOf(main.getMainLooper()).idle();
		assertFalse(player.isPlaying());
	}

	@Test
	public void pullingToRefreshKeepsOneSongAndOneDownloadPerCard() throws Exception {
		final PullToRefreshViewPager refresh = (PullToRefreshViewPager) main.findViewById(R.id.pull_refresh_viewpager);
		HomeFragment home = home();
		refresh.setRefreshing(false); // the pull from the top, as the view reports it on release
		home.onRefresh(refresh);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !refresh.isRefreshing();
			}
		});
		// All three counts must stay at three, so a refresh replaces the cards, songs and
		// downloads rather than adding to them.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, home.musicList.size());
		assertEquals(3, home.DownloadUtilList.size());
	}

	private HomeFragment home() {
		return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	@Test
	public void aCardSwipedToBeforeTheMusicServiceIsBoundShowsNoPlayer() throws Exception {
		// The first activity is torn down and the music service made unbindable, so the new
		// activity never gets a binder; swiping to card 1 must then leave the music panel hidden.
		controller.pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(main, TestMusicService.class));
		open();
		pager.setCurrentItem(1);
		assertEquals("VOL.2", text(R.id.tvVol));
		assertFalse(main.findViewById(R.id.rlMusic).isShown());
	}

	@Test
	public void showingTheMusicAgainKeepsOneProgressLoop() {
		// A one-element array, so the anonymous binder below can increment it.
		final int[] asked = { 0 };
		HomeFragment home = home();
		// This binder counts each getIsReady call and always answers false, so the progress loop
		// keeps asking.
		home.mybinder = service.new Mybinder() {
			@Override
			public boolean getIsReady() {
				asked[0]++;
				return false;
			}
		};
		home.showMusicView();
		home.showMusicView();
		// Idling first runs the immediate messages; the counter is then reset so only timed calls
		// count.
		shadowOf(main.getMainLooper()).idle();
		asked[0] = 0;
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// One loop asking once a second gives 10 in 10 seconds; two loops from the repeated
		// showMusicView would give 20.
		assertEquals(10, asked[0]);
	}

	@Test
	public void aViewMadeAgainKeepsOneSetOfReceiversAndLeavingTheScreenKeepsNone() {
		HomeFragment home = home();
		// Detaching and attaching destroys and remakes the fragment's view; afterwards exactly two
		// receivers must remain, and none once the activity is destroyed.
		main.getSupportFragmentManager().beginTransaction().detach(home).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(home).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(2, receivers());
		controller.pause().stop().destroy();
		assertEquals(0, receivers());
	}

	private int receivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Counts only receivers whose class is declared inside HomeFragment.
			count += wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == HomeFragment.class ? 1 : 0;
		}
		return count;
	}

	@Test
	public void closingTheMusicAndThenTheScreenUnbindsTheServiceOnce() {
		// The "music" broadcast is handled on the main looper, hence the idle.
		main.sendBroadcast(new Intent("music"));
		shadowOf(main.getMainLooper()).idle();
		// from here an unbind throws, as Android's does for a connection no longer bound
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		// No assertion follows: the test fails only if destroying the activity throws, that is, if
		// it unbinds the service after the broadcast's handling already has.
		controller.pause().stop().destroy();
	}

	@Test
	public void theMusicServicesReleaseTheirPlayersWhenDestroyed() throws Exception {
		// Each service is created, its private player read, then destroyed; the shadow player
		// reaches END only after release.
		for (Class<? extends Service> type : Arrays.asList(MusicService.class, TestMusicService.class)) {
			ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
			Field field = type.getDeclaredField("mediaPlayer");
			field.setAccessible(true);
			MediaPlayer player = (MediaPlayer) field.get(controller.get());
			controller.destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	private MediaPlayer player() throws ReflectiveOperationException {
		Field field = TestMusicService.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(service);
	}

	@Test
	public void aDownloadWritesTheFileAndASecondOneFetchesNothing() throws Exception {
		// Deleted first so the download has a file to write.
		final File file = new File(Constant.MUSIC_FOLDER, "在那遥远的地方.mp3");
		file.delete();
		click(R.id.music_load);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The button's tag becoming "3", the card's id, is taken as the signal that the
				// download finished.
				return "3".equals(String.valueOf(main.findViewById(R.id.music_load).getTag()));
			}
		});
		assertEquals(13374, file.length());

		final List<String> calls = new ArrayList<String>();
		// A second download for the same name and folder; with the file already present, only
		// "end" may be reported, with no start or progress.
		DownloadUtil again = new DownloadUtil(3, Constant.MUSIC_FOLDER, file.getName(), System.getProperty("onemovie.host") + MP3, main);
		again.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {
			public void downloadStart(int fileSize) {
				calls.add("start");
			}

			public void downloadProgress(int downloadedSize) {
				calls.add("progress");
			}

			public void downloadEnd() {
				calls.add("end");
			}

			public void downPause() {
				calls.add("pause");
			}
		});
		again.start();
		// Idling runs listener callbacks posted to the main looper.
		shadowOf(main.getMainLooper()).idle();
		assertEquals("[end]", calls.toString());
	}

	@Test
	public void sharingTheMusicCompletesThroughTheStandInAndEarnsTheFirstSharePoints() throws Exception {
		share(R.id.rl_share_music);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Item 1 of the target list is expected to be WechatMoments, the platform whose last share
		// is checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final Platform moments = ShareSDK.getPlatform(main, "WechatMoments");
		// Waits both for the platform to record the share and for the user's integral on the
		// backend to reach 10.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return moments.getLastShare() != null && "在那遥远的地方".equals(moments.getLastShare().getTitle())
						&& ((JSONObject) TestBackend.as(me, "GET /api/user/info", "")).getInt("integral") == 10;
			}
		});
		assertEquals(Platform.SHARE_MUSIC, moments.getLastShare().getShareType());
		assertEquals("在那遥远的地方", moments.getLastShare().getTitle());
	}

	@Test
	public void sharingTheCardDrawsItsPicture() throws Exception {
		// Deleted first so a non-zero length proves the share wrote a new picture.
		File shot = new File(Environment.getExternalStorageDirectory(), "movie_sreenshot.png");
		shot.delete();
		share(R.id.rl_share_home);
		// Checked straight after the click without waiting, so the picture must be drawn during
		// it.
		assertTrue(shot.length() > 0);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});

		// the user's own record not loaded yet, as after a restart
		MyApplication.setUserInfo(null);
		shot.delete();
		share(R.id.rl_share_home);
		assertTrue(shot.length() > 0);
	}

	@Test
	public void savingThePosterWritesAPictureAndAnnouncesIt() throws Exception {
		final File folder = new File(Environment.getExternalStorageDirectory(), "yiyi");
		// A folder that does not exist yet counts as zero files.
		final int before = folder.exists() ? folder.list().length : 0;
		share(R.id.rl_share_save);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "保存成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(before + 1, folder.list().length);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast must ask the media scanner to index the saved picture.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
	}
}
