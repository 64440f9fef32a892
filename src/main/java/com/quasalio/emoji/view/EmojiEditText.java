package com.quasalio.emoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * <p>可输入表情的输入框，用于评论、动态和资料编辑</p>
 * The app only sets and reads its text; EmojiUtil checks what was typed where emoji are refused.
 */
public class EmojiEditText extends EditText {

	/**
	 * The constructor taking AttributeSet lets the view be declared in layout files.
	 */
	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
