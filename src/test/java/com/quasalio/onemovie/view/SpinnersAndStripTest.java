/*
 * Covers three custom views on a bare activity. The login spinner's private angle, read by
 * reflection, must grow only while the view is attached. The cards spinner must draw after layout
 * alone, without throwing. An emoticon strip whose adapter is swapped for a shorter one must not
 * keep the old selection index.
 */
package com.quasalio.onemovie.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The loading spinners of the login and the cards, and the emoticon strip. */
@RunWith(RobolectricTestRunner.class)
public class SpinnersAndStripTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static float degrees(LoginView spinner) throws ReflectiveOperationException {
		// The spinner exposes no angle, so the private mDegrees field is read by reflection.
		Field degrees = LoginView.class.getDeclaredField("mDegrees");
		degrees.setAccessible(true);
		return degrees.getFloat(spinner);
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theLoginSpinnerTurnsOnlyWhileOnTheScreen() throws Exception {
		LoginView spinner = new LoginView(activity, null);
		activity.setContentView(spinner);
		idle(1000);
		assertTrue(degrees(spinner) > 0);

		((ViewGroup) spinner.getParent()).removeView(spinner);
		// After removal, 100 ms let any frame already posted run, so the angle read next is the
		// one it settles on.
		idle(100);
		float left = degrees(spinner);
		idle(1000);
		// A delta of 0: the angle must not move at all while the spinner is detached.
		assertEquals(left, degrees(spinner), 0);

		activity.setContentView(spinner);
		idle(1000);
		assertTrue(degrees(spinner) > left);
	}

	@Test
	public void theCardsSpinnerDrawsBeforeItStartsLoading() {
		NearByLoadingView spinner = new NearByLoadingView(activity);
		// Layout gives the spinner a 100 by 100 size. The test passes if drawing without loading
		// started does not throw.
		spinner.layout(0, 0, 100, 100);
		spinner.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Each emoticon map has index and id i, parent index 0 and empty image URLs.
	 */
	private HSVAdapter emoticons(int count) {
		HSVAdapter adapter = new HSVAdapter(activity);
		for (int i = 0; i < count; i++) {
			Map<String, Object> emoticon = new HashMap<String, Object>();
			emoticon.put("index", i);
			emoticon.put("id", i);
			emoticon.put("parent_index", 0);
			emoticon.put("static_img_url", "");
			emoticon.put("img_url", "");
			adapter.addObject(emoticon);
		}
		return adapter;
	}

	@Test
	public void aStripGivenAShorterListStartsItsSelectionAgain() {
		HSVLayout strip = new HSVLayout(activity);
		strip.setAdapter(emoticons(3));
		// Selects the third item, index 2, before the adapter is swapped for a one-item list.
		strip.getChildAt(2).performClick();
		strip.setAdapter(emoticons(1));
		strip.setPrior();
		strip.setNext();
		// With one item, stepping back and then forward must end on index 0, not carry on from
		// index 2.
		assertEquals(0, strip.curitem);
	}
}
