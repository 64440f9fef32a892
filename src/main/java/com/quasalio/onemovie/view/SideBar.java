/*
 * Index bar that draws the 27 labels in equal vertical slots and highlights the touched one. A
 * touch maps the finger's y position to a slot and shows that label in an optional TextView until
 * the finger lifts.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：竖排 A-Z 和 #，按住时在提示框中显示手指所在的字母
 */
public class SideBar extends View {

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
		"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;
	private int mChoose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 按住时显示字母的提示框 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Slot height is the full view height split evenly; a baseline at 80% of each slot roughly
		// centres the 12 sp text.
		float height = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xffd32f2f : 0xff616161);
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * i + height * 0.8f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y as a fraction of the height picks the slot: with a 540 px height each slot is 20 px,
		// so y 105 gives index 5, "F". Dragging above or below the bar falls out of range and
		// clears the choice as if the finger had lifted.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || index < 0 || index >= LETTERS.length) {
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			mChoose = index;
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Always consumes the touch, so the bar keeps receiving MOVE events throughout a drag.
		return true;
	}
}
