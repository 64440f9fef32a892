/*
 * Reads and writes string, int and boolean values in one private SharedPreferences file that the
 * whole app shares. Each call looks up the file again through the Context it is given. Each save
 * uses apply, so a read right after a save in the same process already sees the new value.
 */
package com.drarenor.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，全应用共用一个配置文件
 */
public final class SPUtils {

	/** 配置文件名 */
	private static final String FILE_NAME = "onemovie_config";

	private SPUtils() {
	}

	private static SharedPreferences getSp(Context context) {
		// MODE_PRIVATE makes the file readable only by this app.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** 读取字符串，不存在时返回 ""（调用处直接拼进 URL 和请求参数） */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	/** 保存字符串 */
	public static void saveString(Context context, String key, String value) {
		// apply returns at once and writes to disk in the background; a failed disk write is not
		// reported to the caller.
		getSp(context).edit().putString(key, value).apply();
	}

	/** 读取整数，不存在时返回 0 */
	public static int getInt(Context context, String key) {
		// A stored 0 and a missing key both return 0, so callers cannot tell them apart.
		return getSp(context).getInt(key, 0);
	}

	/** 保存整数 */
	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).apply();
	}

	/** 读取布尔值，不存在时返回 defValue */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	/** 保存布尔值 */
	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).apply();
	}
}
