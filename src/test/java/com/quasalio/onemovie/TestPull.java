package com.quasalio.onemovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.drarenor.base.MyVolley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A finger pulling a list up from its end, and the URLs of the requests the app makes. */
public final class TestPull {

	private TestPull() {
	}

	/** Scrolls the list to its end, then drags it up by its height and lets go, as a finger does. */
	public static void up(Activity activity, PullToRefreshBase<? extends AbsListView> view) {
		AbsListView list = view.getRefreshableView();
		// Each pass scrolls one list height, and the cap of 50 passes ends the loop even if the
		// list keeps growing as it scrolls.
		for (int i = 0; i < 50 && list.canScrollList(1); i++) {
			list.scrollListBy(list.getHeight());
		}
		// Runs the pending main-thread work so the scroll has settled before the view's position
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The touch starts three quarters of the way down; with a height of 800 it starts at 600
		// and ends at -200, a quarter of the height above the view's top.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * 3 / 4f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, each a tenth of the height, so the pull is gradual rather
			// than one jump.
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() / 10f, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x, y - view.getHeight(), 0));
	}

	/** The URLs of the requests that finish from now on (in this test's request queue), in order. */
	public static List<String> requests() {
		// A synchronized list, so the test can read it while the listener adds to it.
		final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
		// The listener is not removed here, so the list keeps collecting for as long as this queue
		// runs.
		MyVolley.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				urls.add(request.getUrl());
			}
		});
		return urls;
	}
}
