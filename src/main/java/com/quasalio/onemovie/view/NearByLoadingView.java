/*
 * Spins the near-loading bitmap, stretched over the whole view, about its center while a
 * self-reposting task runs between startLoading and stopLoading. The bitmap is decoded lazily on
 * the first draw, and decoded again on each startLoading.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.onemovie.R;

public class NearByLoadingView extends View {
	private Bitmap mBmpLoading;
	private BitmapDrawable mBmdLoading;

	public NearByLoadingView(Context context) {
		super(context);
	}

	private float mDegrees;
	private int centerX;
	private int centerY;

	public NearByLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NearByLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init() {
		if (mBmpLoading == null) {
			getBitDrawable();
		}
	}

	private void getBitDrawable() {
		mBmpLoading = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.ic_near_loading));
		mBmdLoading = new BitmapDrawable(mBmpLoading);
	}

	public void startLoading() {
		getBitDrawable();
		// Each call starts another chain of the task, which speeds up the spin; stopLoading clears
		// every pending post of it at once.
		post(task);
	}

	public void stopLoading() {
		removeCallbacks(task);
	}

	Runnable task = new Runnable() {

		@Override
		public void run() {
			// Turns 16 degrees every 50 ms, about 320 degrees a second.
			mDegrees += 16;
			invalidate();// 重新绘制
			postDelayed(this, 50);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init();
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		// 旋转背景
		canvas.save();
		canvas.rotate(mDegrees, centerX, centerY);
		// The bounds cover the whole view, so the bitmap is scaled to the view's size whatever its
		// own size.
		mBmdLoading.setBounds(centerX - getWidth() / 2, centerY - getHeight()
				/ 2, centerX + getWidth() / 2, centerY + getHeight() / 2);
		mBmdLoading.draw(canvas);
		canvas.restore();
	}

}
