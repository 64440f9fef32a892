/*
 * Makes a ViewPager sized by its content: when the height is not fixed, it measures every visible
 * page at full width with unbounded height and takes the tallest.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>高度随内容变化的ViewPager：高度不固定时，取最高的一页的高度</p>
 * A plain ViewPager given wrap_content fills all the height it is offered; this one, placed in a
 * ScrollView, is as tall as its tallest page.
 */
public class WrapContentHeightViewPager extends ViewPager {

	public WrapContentHeightViewPager(Context context) {
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先按原样测量一次：ViewPager在测量时才创建各页
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An exact height stands as already measured.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}
		// Pages get the pager's width less horizontal padding.
		int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, pageWidth), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// An unspecified height lets each page report its natural height.
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// Tallest page 900 plus padding 20 with an at-most limit of 800 gives 800.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		// Measuring again at the chosen exact height makes the pager size and place its pages to
		// it.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
