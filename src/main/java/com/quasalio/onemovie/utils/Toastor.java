/*
 * Shows toasts either as fresh ones that queue, or through one cached Toast whose text is swapped
 * in place. The cached Toast and its context live in static fields and are rebuilt when the
 * application context differs.
 */
package com.quasalio.onemovie.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类；showSingletonToast 复用同一个 Toast，连续提示时只替换文字，不会排队
 */
public class Toastor {

	private static Toast mToast;
	/** mToast 所属的 Application，换了（如进程内新建应用）就重建 */
	private static Context mToastContext;

	/** 复用同一个 Toast 显示短提示 */
	public static void showSingletonToast(Context context, String msg) {
		// The application context keeps the cached Toast from holding on to an Activity; a context
		// whose application context is null is used as is.
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		// This compares references, so any different context object forces a new Toast; otherwise
		// the same Toast is updated and shown again, replacing what is on screen.
		if (mToast == null || mToastContext != appContext) {
			mToast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
			mToastContext = appContext;
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/** 短时间显示 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 长时间显示 */
	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
