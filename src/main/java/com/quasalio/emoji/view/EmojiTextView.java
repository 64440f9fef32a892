package com.quasalio.emoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p>显示可含表情的文字的TextView，用于昵称、签名和评论</p>
 * The app only sets and reads its text, so it draws emoji as the system font does.
 */
public class EmojiTextView extends TextView {

	/**
	 * The constructor taking AttributeSet lets the view be declared in layout files.
	 */
	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
