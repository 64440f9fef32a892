/*
 * Draws a row of hollow circles with one filled circle that slides along them as pages scroll.
 * Circle centres sit 3×RADIUS apart, starting at 2×RADIUS. movePoint turns a page position plus a
 * scroll fraction into the pixel offset mOffset, and onDraw draws the filled circle there. The
 * circle count comes from the num XML attribute (default 4) or from setNum.
 */
package com.drarenor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.lib_yuchen.R;

public class ViewPagerIndicator extends View {
    private static final float RADIUS = 10.0F;
    private Paint mPaint;
    private Paint mPaint2;

    /**
     * Horizontal pixels from the first circle's centre to the filled circle's centre.
     */
    private int mOffset = 0;
    private int num;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ViewPagerIndicator);
        num = ta.getInt(R.styleable.ViewPagerIndicator_num, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With RADIUS 10, hollow circle i is centred at x = 30i + 20; the filled circle sits at
        // mOffset + 20, so it covers circle i when mOffset is 30i.
        super.onDraw(canvas);
        //绘制空心圆
        for (int i = 0; i < num; i++)
            canvas.drawCircle(i * RADIUS * 3 + RADIUS * 2, RADIUS * 2, RADIUS, mPaint);
        //绘制实心圆
        canvas.drawCircle((float) (mOffset + (int)RADIUS * 2), RADIUS * 2, RADIUS, mPaint2);
    }

    /**
     * This does not invalidate; the new count appears on the next redraw.
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * 根据页面滚动位置，移动下标
     *
     * @param position    当前位置
     * @param offsetPercent 偏移量占宽度的百分比，如偏移量为width/5，则百分比为1/5
     */
    public void movePoint(int position, float offsetPercent) {
        //先得到一个精确的偏移量
        mOffset = (int) (offsetPercent * 3 * (int) RADIUS);
        //再加上位置产生的偏移量
        mOffset += (position * 3 * (int) RADIUS);
        // Example: position 1 with offsetPercent 0.5 gives 15 + 30 = 45 px, halfway between the
        // second and third circles.
        invalidate();//重绘
    }

    /**
     * 初始化画笔对象
     */
    private void initPaint() {
        // Black 1 px outline for the hollow circles.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.0F);//环宽

        // Default fill style, so this paint draws the solid white moving circle.
        mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2.setColor(Color.WHITE);   // 小点的颜色
    }
}
