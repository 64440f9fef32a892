package com.drarenor.base;

import android.graphics.Bitmap;

import com.quasalio.onemovie.utils.FileUtils;

/**
 * 截图工具：把画好的界面位图存成图片文件
 */
public final class ScreenShot {

	private ScreenShot() {
	}

	/**
	 * 把位图存到 path（扩展名为 .png 时存 PNG，否则存 JPEG）
	 *
	 * @return 是否保存成功
	 */
	public static boolean savePic(Bitmap bitmap, String path) {
		// Quality 100 is passed for every save, whatever the format.
		return FileUtils.writeImage(bitmap, path, 100);
	}
}
