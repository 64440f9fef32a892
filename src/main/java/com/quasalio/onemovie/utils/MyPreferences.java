/*
 * Stores per-screen flags in a private SharedPreferences file, one boolean per class-name key,
 * defaulting to false.
 */
package com.quasalio.onemovie.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录各界面的引导图是否已经显示过，以界面类名为 key
 */
public class MyPreferences {

	private static final String FILE_NAME = "onemovie_guide";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 该界面是否已显示过引导 */
	public static boolean activityIsGuided(Context context, String className) {
		if (context == null || className == null) {
			return false;
		}
		return getSp(context).getBoolean(className, false);
	}

	/** 记录该界面已显示过引导 */
	public static void setIsGuided(Context context, String className) {
		if (context == null || className == null) {
			return;
		}
		// apply writes to disk asynchronously, but the in-memory copy updates at once, so a read
		// right after this sees true.
		getSp(context).edit().putBoolean(className, true).apply();
	}
}
