/*
 * Shows a short or long toast with the given text; each call needs a thread with a Looper, usually
 * the main thread.
 */
package com.drarenor.base;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public final class ToastUtils {

	private ToastUtils() {
	}

	/** 短时间显示 */
	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 长时间显示 */
	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
