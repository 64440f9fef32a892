/*
 * Downloads an image on the calling thread and decodes it, turning any I/O error into a null
 * result.
 */
package com.quasalio.onemovie.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 位图工具
 */
public final class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * 下载并解码网络图片（会阻塞，须在子线程调用）
	 *
	 * @return 位图；下载失败或不是图片时为 null
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Only connecting is bounded, to 6000 ms; reading keeps the connection's default
			// timeout.
			connection.setConnectTimeout(6 * 1000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
