/*
 * Draws a yellow bar, dimen_6_dip tall, over the left or right half of the view, as chosen through
 * MoveTo.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quasalio.onemovie.R;

public class IndicatorViewHalf extends View{
	private int position = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int dimen;
	public IndicatorViewHalf(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xfffadc54);
		mPaint.setTextSize(26.0f);
		dimen = this.getResources().getDimensionPixelSize(R.dimen.dimen_6_dip);
	}
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 721 px view each half is 360 px, so position 1 spans 360 to 720 and one pixel is
        // left over.
        int with = getWidth()/2;
        canvas.drawRect(position*with, 0, (position+1)*with, dimen, mPaint);
	}
    public void MoveTo(int position){
        // Only 0 and 1 land inside the view; invalidate schedules the redraw.
        this.position = position;
        invalidate();
    }
}
