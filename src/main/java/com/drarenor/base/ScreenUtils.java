/*
 * Reports the default display's width and height in pixels, read from its DisplayMetrics.
 */
package com.drarenor.base;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕相关类
 */
public final class ScreenUtils {

	private ScreenUtils() {
	}

	/** 屏幕宽度（单位：PIX）*/
	public static int getScreenWidth(Context context) {
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	    // A new DisplayMetrics is filled on each call, so the values follow the current
	    // orientation; width and height swap on rotation.
	    wm.getDefaultDisplay().getMetrics(dm);
    	return dm.widthPixels;
	}

	/** 屏幕高度（单位：PIX）*/
	public static int getScreenHeight(Context context) {
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	    wm.getDefaultDisplay().getMetrics(dm);
    	return dm.heightPixels;
    }


	
}
