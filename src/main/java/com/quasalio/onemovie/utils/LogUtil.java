/*
 * Writes error-level log lines under one fixed tag.
 */
package com.quasalio.onemovie.utils;

import android.util.Log;

/**
 * 日志工具，统一 TAG 输出错误级别日志
 */
public class LogUtil {

	private static final String TAG = "OneMovie";

	private static LogUtil instance;

	private LogUtil() {
	}

	/** 单例 */
	public static synchronized LogUtil getInstance() {
		if (instance == null) {
			instance = new LogUtil();
		}
		return instance;
	}

	/** 输出 error 级别日志 */
	public static void error(String msg) {
		// String.valueOf turns a null message into "null", so Log.e never receives null.
		Log.e(TAG, String.valueOf(msg));
	}
}
