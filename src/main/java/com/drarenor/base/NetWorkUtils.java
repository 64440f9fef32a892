/*
 * Reports whether the device's active network is connected, and whether that network is Wi-Fi.
 * Both checks get the active NetworkInfo from the ConnectivityManager.
 */
package com.drarenor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public final class NetWorkUtils {

	private NetWorkUtils() {
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If the connectivity service is missing, it is treated as having no network, so both
		// checks return false.
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/** 当前是否有可用的网络连接 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否为 WIFI */
	public static boolean isWIFI(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// The type is checked only after isConnected, so a Wi-Fi network that is still connecting
		// counts as not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
