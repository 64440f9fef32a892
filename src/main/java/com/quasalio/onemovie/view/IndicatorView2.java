/*
 * Draws the same kind of indicator bar, but splits the width into five slots and paints it in
 * blue.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.onemovie.R;

/**
 * 自定义指示器（五等分）
 */
public class IndicatorView2 extends View {
	private int position = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int dimen;

	public IndicatorView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#4EABFA"));
		mPaint.setTextSize(26.0f);
		dimen = this.getResources().getDimensionPixelSize(R.dimen.dimen_6_dip);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 1000 px view gives 200 px slots, so position 4 fills 800 to 1000; positions past 4
		// fall outside the view.
		int with = getWidth()/5;
		canvas.drawRect(position * with, 0, (position+1) * with, dimen, mPaint);
	}

	public void MoveTo(int position) {
		this.position = position;
		invalidate();
	}
}
