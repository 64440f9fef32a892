/*
 * EditText that shows a clear icon in its right compound-drawable slot while it holds text, and
 * empties itself when a touch is released over that area. A TextWatcher adds or removes the icon
 * on every text change. onTouchEvent treats the icon's presence as the sign that tapping there
 * should clear the text.
 */
package com.quasalio.onemovie.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空
 */
public class ClearEditText extends EditText {

	private final Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square as tall as the text size. Its bounds must be set here because
		// setCompoundDrawables uses drawable bounds exactly as given.
		mClearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Drawable[] drawables = getCompoundDrawables();
				// Keeps the left, top and bottom drawables and toggles only the right slot.
				setCompoundDrawables(drawables[0], drawables[1], s.length() > 0 ? mClearDrawable : null, drawables[3]);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The total right padding includes the icon, so any release to the right of the text area
		// clears the text. setText("") then triggers the watcher, which removes the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
