/*
 * Robolectric tests of CardActivity, the swipeable deck of user cards, together with its filter
 * popup and MyCardAdapter. Each test saves the filter choices through open, builds the activity,
 * and waits for cards and a top-card listener. Other users are created through TestBackend, and
 * nearby ones are placed by a nearby-list request made with their own coordinates. Swipes come
 * either from the top-card listener or from real touch events. Their effects are checked on the
 * backend, through relationship or ignores, or by reopening the deck.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.adapter.MyCardAdapter;
import com.quasalio.onemovie.bean.CardModel;
import com.quasalio.onemovie.view.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.RuntimeEnvironment;

/** The cards of online and nearby users: choices, following and ignoring. */
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

	/**
	 * server is queried for ignores; mobile is the signed-in number, and it is appended to the
	 * names of created users so they are not confused with users from other tests.
	 */
	private BackendServer server;
	private String mobile;
	private JSONObject me;
	private CardActivity activity;
	private SwipeFlingAdapterView cards;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		mobile = TestBackend.mobile();
		me = TestBackend.signIn(mobile, "Me");
	}

	/** Starts the cards with the choices kept as the filter popup keeps them: isMan 0 everyone, 1 women, 2 men. */
	private void open(boolean near, int isMan) throws Exception {
		// The choices are saved before the activity is built, so the load that setup starts
		// already sees them. The wait needs both a card and the top-card listener, because the
		// swipe tests call that listener.
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "isNear", near);
		SPUtils.saveInt(RuntimeEnvironment.getApplication(), "isMan", isMan);
		activity = Robolectric.buildActivity(CardActivity.class).setup().get();
		cards = (SwipeFlingAdapterView) activity.findViewById(R.id.frame);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cards.getAdapter().getCount() > 0 && cards.getTopCardListener() != null;
			}
		});
	}

	/**
	 * Names come back in adapter order, so an index in this list is a position in the deck.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cards.getAdapter().getCount(); i++) {
			names.add(((CardModel) cards.getAdapter().getItem(i)).getUseName());
		}
		return names;
	}

	/** A user who was last seen at that place. */
	private JSONObject nearby(String nickname, String gender, double latitude, double longitude) throws Exception {
		// The nearby-list request made as this user with their own coordinates is what places
		// them; its result is ignored.
		JSONObject user = TestBackend.signUp(TestBackend.mobile(), "secret1", nickname, gender);
		TestBackend.as(user, "GET /api/nearby/user/list", "sex=&limit=27&direction=next&latitude=" + latitude + "&longitude=" + longitude);
		return user;
	}

	private void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The location is stamped with the current time, so it is as recent as possible when the
		// activity reads it.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void theGenderChoiceFiltersTheOnlineCards() throws Exception {
		String name = "Alice" + mobile;
		TestBackend.signUp(TestBackend.mobile(), "secret1", name, "Female");
		open(false, 1);
		assertTrue(names().contains(name));
		for (int i = 0; i < cards.getAdapter().getCount(); i++) {
			assertEquals("Female", ((CardModel) cards.getAdapter().getItem(i)).getGender());
		}
	}

	@Test
	public void nearbyCardsFollowTheLocation() throws Exception {
		// Near is 0.01 degrees from this position in both axes, while Far (31.23, 121.47) is about
		// 8.7 degrees of latitude away, so Near should come first.
		locate(39.90, 116.40);
		nearby("Far" + mobile, "Man", 31.23, 121.47);
		nearby("Near" + mobile, "Man", 39.91, 116.41);
		open(true, 0);
		List<String> names = names();
		assertTrue(names.indexOf("Near" + mobile) < names.indexOf("Far" + mobile));
		// indexOf gives -1 for a missing name, and -1 would pass the order check above, so this
		// assert rules out Near being absent.
		assertTrue(names.indexOf("Near" + mobile) >= 0);
	}

	@Test
	public void aRightSwipeFollowsAndAMutualFollowOpensMeetDialog() throws Exception {
		locate(30.10, 100.10);
		final JSONObject bob = nearby("Bob" + mobile, "Man", 30.10, 100.10);
		// Bob follows me first, so my right swipe below makes the follow mutual.
		TestBackend.as(bob, "/api/friend/add", "user_id=" + me.getInt("id"));
		open(true, 0);
		shadowOf(activity).getNextStartedActivity(); // the first-run guide
		assertEquals("Bob" + mobile, ((CardModel) cards.getAdapter().getItem(0)).getUseName());

		// After the right swipe, the test waits for any started activity and expects it to be
		// MeetDialogActivity.
		cards.getTopCardListener().rotationtRight();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent meet = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeetDialogActivity.class.getName(), meet.getComponent().getClassName());
		// The relationship flag is read from me's view of Bob's profile.
		assertTrue(((JSONObject) TestBackend.as(me, "GET /api/user/info", "user_id=" + bob.getInt("id"))).getBoolean("relationship"));
	}

	@Test
	public void aLeftSwipeIgnoresSoThatUserDoesNotComeBack() throws Exception {
		locate(20.10, 90.10);
		final JSONObject carl = nearby("Carl" + mobile, "Man", 20.10, 90.10);
		// Dan keeps the deck non-empty once Carl is ignored; otherwise the second open, which
		// waits for a card count above zero, would never finish.
		nearby("Dan" + mobile, "Man", 20.20, 90.20);
		open(true, 0);
		assertEquals("Carl" + mobile, ((CardModel) cards.getAdapter().getItem(0)).getUseName());

		cards.getTopCardListener().rotationLeft();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Reopening only after the backend records the ignore means the check below tests
				// the stored ignore, not a race.
				return server.ignores(mobile, carl.getInt("id"));
			}
		});
		open(true, 0);
		assertFalse(names().contains("Carl" + mobile));
	}

	@Test
	public void sixUsersAroundCanEachBeSwipedByTouchThenNoMoreUsersShows() throws Exception {
		locate(10.10, 80.10);
		// Everyone already near (10.1, 80.1) is ignored first, so the deck holds exactly the six
		// users created below.
		JSONArray around = (JSONArray) TestBackend.as(me, "GET /api/nearby/user/list", "sex=&limit=50&direction=next&latitude=10.1&longitude=80.1");
		for (int i = 0; i < around.length(); i++) { // those other tests placed
			TestBackend.as(me, "/api/ignore/user", "user_id=" + around.getJSONObject(i).getInt("id"));
		}
		for (int i = 0; i < 6; i++) {
			nearby("User" + i + mobile, "Man", 10.10, 80.10);
		}
		open(true, 0);
		final TextView loading = (TextView) activity.findViewById(R.id.tvLoading);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getText().toString().equals("没有用户了，请点击重新加载"); // the next page came back empty
			}
		});

		// Each pass drags from the center of the deck left by half its width over 100 ms, then
		// waits for the count to fall by one, from 5 down to 0.
		for (int left = 5; left >= 0; left--) {
			int[] at = new int[2];
			cards.getLocationInWindow(at);
			// Coordinates are taken in window space because the events are dispatched to the
			// activity, not to the deck view.
			float x = at[0] + cards.getWidth() / 2f, y = at[1] + cards.getHeight() / 2f;
			long now = SystemClock.uptimeMillis();
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - cards.getWidth() / 2f, y, 0));
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - cards.getWidth() / 2f, y, 0));
			final int count = left;
			TestBackend.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return cards.getAdapter().getCount() == count;
				}
			});
		}
		// Once the last card is gone, no card views remain and the loading panel with the reload
		// text is shown.
		assertEquals(0, cards.getChildCount());
		assertTrue(activity.findViewById(R.id.rlNearLoading).isShown());
		assertEquals("没有用户了，请点击重新加载", loading.getText().toString());
	}

	@Test
	public void choicesLeftWithoutConfirmingAreNotKept() throws Exception {
		TestBackend.signUp(TestBackend.mobile(), "secret1", "Eve" + mobile, "Female");
		open(false, 1);
		// The filter is opened, gender and nearby are changed, then it is cancelled; the stored
		// values must still be the 1 and false saved by open.
		activity.findViewById(R.id.rlFilter).performClick();
		activity.findViewById(R.id.imgMan).performClick();
		activity.findViewById(R.id.imgNear).performClick();
		activity.findViewById(R.id.rlCancel).performClick();
		assertEquals(1, SPUtils.getInt(activity, "isMan"));
		assertFalse(SPUtils.getBoolean(activity, "isNear", false));

		activity.findViewById(R.id.rlFilter).performClick();
		activity.findViewById(R.id.imgAll).performClick();
		activity.findViewById(R.id.rlFilter).performClick(); // the filter button closes it too
		assertEquals(1, SPUtils.getInt(activity, "isMan"));
	}

	/**
	 * Only tag and picture differ between the cards, so the test isolates how those two are bound.
	 */
	private static CardModel card(String tag, String picture) {
		CardModel card = new CardModel();
		card.setUseName("User");
		card.setGender("Man");
		card.setTag(tag);
		card.setPicture(picture);
		return card;
	}

	@Test
	public void aCardOfAUserWithoutTagsOrPictureInARecycledViewShowsNoneOfThePreviousCards() throws Exception {
		// A plain Activity is enough as the context, since only the adapter is exercised.
		Context context = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The first card has the comma-separated tags "电影,音乐", of which tvTag1 should show the
		// first, and a picture served from the onemovie.host property plus an uploaded file id.
		// The second has the tag string "null" and an empty picture.
		MyCardAdapter adapter = new MyCardAdapter(context, Arrays.asList(card("电影,音乐", System.getProperty("onemovie.host")
				+ "/api/file?id=" + TestBackend.upload()), card("null", "")), null);
		FrameLayout parent = new FrameLayout(context);
		View view = adapter.getView(0, null, parent);
		final ImageView picture = (ImageView) view.findViewById(R.id.iv_image);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(picture.getDrawable() instanceof ColorDrawable); // the first user's picture is shown
			}
		});
		assertEquals("电影", ((TextView) view.findViewById(R.id.tvTag1)).getText().toString());

		// assertSame confirms that the adapter reused the view, so the checks below see what
		// recycling left behind.
		assertSame(view, adapter.getView(1, view, parent));
		for (int id : new int[] {R.id.tvTag1, R.id.tvTag2, R.id.tvTag3, R.id.tvTag4, R.id.tvTag5}) {
			assertEquals(View.INVISIBLE, view.findViewById(id).getVisibility());
		}
		// ColorDrawable is the placeholder, so the recycled view must drop the first user's
		// picture.
		assertTrue(picture.getDrawable() instanceof ColorDrawable);
	}
}
