/*
 * Draws five circles across the view for display only: the first mStar are filled, the rest
 * outlined.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 只用来显示的评分条：五颗星，前 star 颗为实心
 */
public class MyRatingBar extends View {

	private static final int STARS = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mStar;

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffffb300);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** 显示的星数，0 到 5 */
	public void setStar(int star) {
		// Out-of-range values are clamped, so 7 shows five filled and -1 shows none.
		mStar = Math.max(0, Math.min(STARS, star));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each slot is a fifth of the width but no taller than the view: a 200x30 view gives 30 px
		// slots and leaves 50 px unused on the right.
		float size = Math.min(getWidth() / (float) STARS, getHeight());
		// Taking the stroke width off the radius keeps the outline inside its slot.
		float radius = size / 2 - mPaint.getStrokeWidth();
		for (int i = 0; i < STARS; i++) {
			mPaint.setStyle(i < mStar ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(size * i + size / 2, getHeight() / 2f, radius, mPaint);
		}
	}
}
