/*
 * Shows a loading spinner: a circle bitmap rotated about the view's center, with an optional line
 * of text drawn under the center. A handler runnable bumps the angle and redraws while the view is
 * attached to a window. setContent switches to text mode, where the given string is drawn.
 * setGatewayName switches back to login mode, in which only the spinner is drawn.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.utils.DensityUtils;

/**
 * 登陆面板
 */
public class LoginView extends View {
	private Bitmap mBmpCirCle;// 获取登陆进度景象
	private Bitmap mBmpLoadingProgress;
	private Bitmap mBmpCirCle2;
	private BitmapDrawable mBmdCirCle;
	private BitmapDrawable mBmdLoadingProgress;
	private BitmapDrawable mBmdCirCle2;
	private float mDegrees = 0;
	private int mCirCleWidth;
	private int mCirCleHeight;
	private int mLoadingProgressWidth;
	private int mLoadingProgressHeight;
	private int centerX;
	private int centerY;

	private Paint mPaint;
	private String gatewayName = "";
	private String text1 = "登陆到";
	private boolean isPressed;
	/**
	 * Bound to the looper of the thread that builds the view, so spin runs there and can call
	 * invalidate directly.
	 */
	private Handler handler = new Handler();
	private boolean isLoginView = true;
	private String content;
	private Runnable spin;

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mBmpCirCle = BitmapFactory.decodeResource(getResources(),
				R.drawable.loding_circle_normal);
		// Decodes the same drawable a second time; this bitmap's size sets the spinner bounds.
		mBmpLoadingProgress = BitmapFactory.decodeResource(getResources(),
				R.drawable.loding_circle_normal);
		mBmdCirCle = new BitmapDrawable(mBmpCirCle);
		mBmdLoadingProgress = new BitmapDrawable(mBmpLoadingProgress);
		mCirCleWidth = mBmpCirCle.getWidth();
		mCirCleHeight = mBmpCirCle.getHeight();
		mLoadingProgressWidth = mBmpLoadingProgress.getWidth();
		mLoadingProgressHeight = mBmpLoadingProgress.getHeight();

		// Spins while attached to a window: 12 degrees every 50 ms, about 240 degrees a second.
		spin = new Runnable() {

			@Override
			public void run() {
				mDegrees += 12;// 旋转12度
				invalidate();// 重新绘制
				handler.postDelayed(this, 50);
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starting on attach and stopping on detach keeps the self-reposting runnable from running
		// while the view is off screen.
		handler.post(spin);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes every pending post of spin, which ends the chain because each run posts itself
		// again.
		handler.removeCallbacks(spin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		if (isPressed) {
			isPressed = false;
		}
		// 旋转背景
		canvas.save();
		canvas.rotate(mDegrees, centerX, centerY);
		// Bounds are centered using half sizes: a 96 by 96 bitmap in a 300 by 200 view spans 102
		// to 198 across and 52 to 148 down.
		mBmdLoadingProgress.setBounds(centerX - mLoadingProgressWidth / 2,
				centerY - mLoadingProgressHeight / 2, centerX
						+ mLoadingProgressWidth / 2, centerY
						+ mLoadingProgressHeight / 2);
		mBmdLoadingProgress.draw(canvas);
		// Restoring drops the rotation, so the text below is drawn upright.
		canvas.restore();

		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		if (isLoginView) {
			mPaint.setTextSize(getResources().getDimension(R.dimen.dimen_20_dip));
			Rect textBound1 = new Rect();
			mPaint.getTextBounds(text1, 0, text1.length(), textBound1);
		} else {
			mPaint.setTextSize(DensityUtils.sp2px(getContext(), 13));
			Rect textBound1 = new Rect();
			// content must be non-null here, so setContent has to be called before drawing in this
			// mode. The text is centered across, with its baseline 8 dp below the center.
			mPaint.getTextBounds(content, 0, content.length(), textBound1);
			canvas.drawText(content, centerX - textBound1.width() / 2, centerY
					+ DensityUtils.dp2px(getContext(), 8), mPaint);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		this.isPressed = pressed;
	}

	public void setGatewayName(String gatewayName) {
		// gatewayName must be non-null, since trim is called on it.
		this.gatewayName = gatewayName.trim();
		this.isLoginView = true;
	}

	public void setContent(String content) {
		this.content = content;
		this.isLoginView = false;
	}

}
