/*
 * Wraps ScrollView to report raw finger movement and a downward pull gesture to a listener, and
 * lets scrolling be switched off. During a move the first finger position is latched, and each
 * move reports the vertical distance from it. On release a final report goes out, then a long
 * enough, mostly vertical downward drag fires pullDown.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.quasalio.onemovie.R;

public class MyScrollView extends ScrollView {
	private final String TAG = "MyScrollView";
	private boolean isScollAble = true;

	public boolean isScollAble() {
		return isScollAble;
	}

	public void setScrollable(boolean isScollAble) {
		this.isScollAble = isScollAble;
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MyScrollListener myScrollListener;
	private float mFirstX;
	private float mFirstY;
	private float mCurrentX;
	private float mCurrentY;
	private float mLastX;
	private float mLastY;

	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = true;
		// An IllegalArgumentException anywhere in this handling is swallowed, and the default true
		// is returned.
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// Zero marks a start point that is not yet latched, so a gesture that truly starts
				// at x or y 0 is latched again on the next move.
				if (mFirstX == 0) {
					mFirstX = ev.getX();
				}
				if (mFirstY == 0) {
					mFirstY = ev.getY();
				}
				mCurrentX = ev.getX();
				mCurrentY = ev.getY();
				if (myScrollListener != null)
					myScrollListener.onMove(mFirstY, mCurrentY, mCurrentY
							- mFirstY, false);
				break;
			case MotionEvent.ACTION_UP: // 手指抬起
				mLastX = ev.getX();
				mLastY = ev.getY();
				if (myScrollListener != null)
					myScrollListener.onMove(mFirstY, mCurrentY, mCurrentY
							- mFirstY, true);
				// Example: first (200, 300) and last (220, 500) give a 200 px drop and 20 px
				// sideways; with dimen_100_dip at 150 px, pullDown fires.
				if (mFirstX != 0 && mFirstY != 0
						&& mLastY - mFirstY > getResources().getDimensionPixelSize(R.dimen.dimen_100_dip)
						&& mLastY - mFirstY > Math.abs(mFirstX - mLastX)) {
					if (myScrollListener != null) {
						myScrollListener.pullDown(mFirstY);
					}
				}
				// Clearing here lets the next gesture latch new start points.
				mFirstX = mFirstY = 0;

				break;
			}
			// With scrolling off, the event still reaches the listener but not ScrollView, and
			// true is returned, so this view takes the event without scrolling.
			if (isScollAble)
				b = super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
		}
		return b;
	}

	public interface MyScrollListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);

		public void pullUp(float startY);

		public void pullDown(float startY);

		public void onMove(float startY, float endY, float dy, boolean released);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (myScrollListener != null) {
			myScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setMyScrollListener(MyScrollListener myScrollListener) {
		this.myScrollListener = myScrollListener;
	}
}
