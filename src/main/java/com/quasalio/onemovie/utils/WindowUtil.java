/*
 * Returns the screen width and height in pixels from the default display, falling back to resource
 * metrics when no WindowManager is available.
 */
package com.quasalio.onemovie.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸（像素）
 */
public class WindowUtil {

	private static DisplayMetrics getMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Display.getMetrics reports the area available to the app, which can leave out system
		// bars such as the navigation bar.
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			// Resource metrics fill the same pixel fields, so callers always get populated values.
			dm.setTo(context.getResources().getDisplayMetrics());
		}
		return dm;
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/** 屏幕高度（px） */
	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}
}
