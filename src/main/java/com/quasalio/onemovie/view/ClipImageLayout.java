/*
 * Crop view built around one Matrix that maps the drawable into view coordinates; onDraw paints
 * through it, and clip renders the same matrix into a bitmap shifted by the frame's origin. Both
 * onSizeChanged and setImageDrawable rebuild the matrix through initMatrix. mMatrixReady blocks
 * gestures and drawing until that has worked with an image and a non-empty frame. Pinch goes
 * through zoom and drag through onTouchEvent, and each ends in keepCovering.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * <p>头像裁剪：图片上方盖一个居中的正方形框（框外变暗），可拖动、双指缩放图片，clip()取出框内的部分</p>
 * The picture always covers the frame: it can't be zoomed out below the size that just fills it,
 * nor dragged so that an edge comes inside it.
 */
public class ClipImageLayout extends View {

	/** 框左右两边到控件边缘的距离（dp） */
	private static final int FRAME_MARGIN_DP = 20;
	/** 最大放大倍数（相对刚好盖满框的大小） */
	private static final float MAX_ZOOM = 4f;

	private Drawable mDrawable;
	private final Matrix mMatrix = new Matrix();
	/** 裁剪框（控件坐标） */
	private final RectF mFrame = new RectF();
	/** 刚好盖满框时的缩放比例 */
	private float mMinScale = 1f;
	/**
	 * False until initMatrix has both an image and a laid-out frame; zoom, onTouchEvent, onDraw
	 * and clip all check it.
	 */
	private boolean mMatrixReady = false;

	private final int mFrameMargin;
	private final Paint mDimPaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private int mLastPointerCount;

	private final RectF mTmpRect = new RectF();
	private final float[] mTmpValues = new float[9];

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrameMargin = dp(FRAME_MARGIN_DP);
		mDimPaint.setColor(0xAA000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(dp(1));
		// Pinch steps reach zoom with the detector's focus point, so the spot between the fingers
		// stays in place.
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 设置要裁剪的图片，缩放到刚好盖满框并居中；null清空
	 */
	public void setImageDrawable(Drawable drawable) {
		mDrawable = drawable;
		mMatrixReady = false;
		if (drawable != null) {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			if (w <= 0 || h <= 0) {
				// 没有固有尺寸（如纯色）：按一个正方形处理
				w = h = Math.max(1, (int) Math.max(mFrame.width(), 1));
			}
			drawable.setBounds(0, 0, w, h);
		}
		initMatrix();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame side is the smaller inner dimension. For example, a 1080x1500 view with 60 px
		// margins gives 960, placed at left 60, top 270.
		float size = Math.min(w - 2 * mFrameMargin, h - 2 * mFrameMargin);
		// If the margins leave no room, the frame takes the shorter side with no margin.
		if (size <= 0) {
			size = Math.min(w, h);
		}
		float left = (w - size) / 2f;
		float top = (h - size) / 2f;
		mFrame.set(left, top, left + size, top + size);
		mMatrixReady = false;
		initMatrix();
	}

	/** 图片缩放到刚好盖满框、居中 */
	private void initMatrix() {
		if (mDrawable == null || mFrame.width() <= 0) {
			return;
		}
		float dw = mDrawable.getBounds().width();
		float dh = mDrawable.getBounds().height();
		// The larger ratio fits the image's shorter side to the frame, so the other side
		// overhangs. A 2000x1000 image on a 960 frame gets 0.96, which makes it 1920x960.
		mMinScale = Math.max(mFrame.width() / dw, mFrame.height() / dh);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		// Centres the scaled image on the frame: in that example x moves by 540 - 960 = -420,
		// leaving 480 px of overhang on each side.
		mMatrix.postTranslate(mFrame.centerX() - dw * mMinScale / 2f, mFrame.centerY() - dh * mMinScale / 2f);
		mMatrixReady = true;
	}

	private float currentScale() {
		mMatrix.getValues(mTmpValues);
		// Only uniform scaling and translation are ever applied, so MSCALE_X is the current zoom.
		return mTmpValues[Matrix.MSCALE_X];
	}

	/** 以(fx, fy)为中心缩放，限制在[刚好盖满, MAX_ZOOM倍]之间 */
	private void zoom(float factor, float fx, float fy) {
		if (!mMatrixReady) {
			return;
		}
		float scale = currentScale();
		// Clamps the new scale, then recomputes factor so postScale lands exactly on it. For
		// example, with minScale 0.96, scale 3.6 and factor 1.2, the result is capped at 3.84,
		// giving factor 1.0667.
		float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * factor));
		factor = target / scale;
		mMatrix.postScale(factor, factor, fx, fy);
		// Scaling about the focus point can pull an edge inside the frame, so the image is shifted
		// back.
		keepCovering();
		invalidate();
	}

	/** 移动图片，使框内不露出空白 */
	private void keepCovering() {
		// Because scale never drops below mMinScale, the mapped image is at least as large as the
		// frame; moving one edge out therefore can't pull the opposite edge in.
		mTmpRect.set(mDrawable.getBounds());
		mMatrix.mapRect(mTmpRect);
		float dx = 0, dy = 0;
		// If the left edge is inside the frame, the image shifts left to align it; otherwise the
		// right edge is checked. The vertical edges are handled the same way.
		if (mTmpRect.left > mFrame.left) {
			dx = mFrame.left - mTmpRect.left;
		} else if (mTmpRect.right < mFrame.right) {
			dx = mFrame.right - mTmpRect.right;
		}
		if (mTmpRect.top > mFrame.top) {
			dy = mFrame.top - mTmpRect.top;
		} else if (mTmpRect.bottom < mFrame.bottom) {
			dy = mFrame.bottom - mTmpRect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null || !mMatrixReady) {
			return false;
		}
		// The detector sees every event first, and the dragging below still runs during a pinch,
		// moving the image by the midpoint's motion.
		mScaleDetector.onTouchEvent(event);

		// 拖动：跟随所有手指的中点；手指数变化时重新记起点，免得图片跳动
		int count = event.getPointerCount();
		// On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out; the
		// midpoint then already matches the next event and does not jump.
		int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (i == skip) {
				continue;
			}
			x += event.getX(i);
			y += event.getY(i);
			n++;
		}
		if (n > 0) {
			x /= n;
			y /= n;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The image moves only when the finger count matches the last event; after a finger is
			// added or lifted, the first MOVE just records the new midpoint.
			if (n == mLastPointerCount) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				keepCovering();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Sets the count to zero after the last finger lifts, so the next gesture's first MOVE
			// only records its start point.
			n = 0;
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
		mLastPointerCount = n;
		// Returning true keeps this view receiving the MOVE events that follow DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable != null && mMatrixReady) {
			int save = canvas.save();
			// Uses the same matrix as clip, so the part shown inside the frame is exactly what
			// gets cut.
			canvas.concat(mMatrix);
			mDrawable.draw(canvas);
			canvas.restoreToCount(save);
		}
		if (mFrame.width() <= 0) {
			return;
		}
		// 框外变暗
		int w = getWidth();
		int h = getHeight();
		// Four strips dim everything outside the frame without covering it: the top, the bottom,
		// then left and right of the frame's band.
		canvas.drawRect(0, 0, w, mFrame.top, mDimPaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mDimPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mDimPaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mDimPaint);
		canvas.drawRect(mFrame, mBorderPaint);
	}

	/**
	 * 取出框内的图片
	 *
	 * @return 新位图（边长为框的边长，px）；没有图片或控件还没布局时为null
	 */
	public Bitmap clip() {
		if (mDrawable == null) {
			return null;
		}
		// Builds the matrix if it isn't ready yet; before layout the frame is still empty, so this
		// returns null.
		if (!mMatrixReady) {
			initMatrix();
		}
		int size = Math.round(mFrame.width());
		if (!mMatrixReady || size <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The image always covers the frame, so the black fill shows only where the drawable
		// itself is transparent.
		canvas.drawColor(Color.BLACK);
		// Shifting by the frame's origin makes the frame's top-left the bitmap's (0,0); in the
		// example above, the output is 960x960 px.
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.concat(mMatrix);
		mDrawable.draw(canvas);
		return bitmap;
	}
}
