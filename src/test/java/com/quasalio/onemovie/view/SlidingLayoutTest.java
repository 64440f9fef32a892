/*
 * Checks the swipe to close of a SlidingLayout wrapped around a LoginActivity. A drag from x=5
 * across 60% of the sliding view's width must finish the activity, and one across 10% must leave
 * it open.
 */
package com.quasalio.onemovie.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quasalio.onemovie.activity.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Swipe right to close the screen. */
@RunWith(RobolectricTestRunner.class)
public class SlidingLayoutTest {

	@Test
	public void swipePastAThirdClosesTheScreen() {
		assertTrue(swipe(0.6f).isFinishing());
	}

	@Test
	public void shortSwipeSlidesBack() {
		assertFalse(swipe(0.1f).isFinishing());
	}

	/** Drags from the left edge across the given part of the screen's width, slowly. */
	private static Activity swipe(float part) {
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SlidingView view = new SlidingLayout(activity).getSlidingView();
		// Idling lets layout give the view its width before the drag is computed from it.
		shadowOf(Looper.getMainLooper()).idle();
		float width = view.getWidth();
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 100, 0));
		// Ten moves 100 ms apart. For example, with a width of 480 and a part of 0.6, each step
		// adds 28.8 px, and the finger ends at x=293.
		for (int i = 1; i <= 10; i++) {
			time += 100;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 5 + width * part * i / 10, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 5 + width * part, 100, 0));
		// Two seconds of idling let any slide run out before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}
}
