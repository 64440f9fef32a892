/*
 * Draws a yellow tab indicator bar, dimen_6_dip tall, across the third of the view's width chosen
 * by MoveTo.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.onemovie.R;

/**
 * 自定义指示器（三等分）
 */
public class IndicatorView extends View {
	private int position = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int dimen;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xfffadc54);
		mPaint.setTextSize(26.0f);
		dimen = this.getResources().getDimensionPixelSize(R.dimen.dimen_6_dip);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division: a 1000 px view gives 333 px slots, so position 1 fills 333 to 666 and
		// the last pixel stays empty.
		int with = getWidth()/3;
		canvas.drawRect(position * with, 0, (position+1) * with, dimen, mPaint);
	}

	public void MoveTo(int position) {
		this.position = position;
		invalidate();
	}
}
