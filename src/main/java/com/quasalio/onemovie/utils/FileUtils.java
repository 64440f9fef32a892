/*
 * Wraps external-storage checks, bitmap saving and folder creation. Saving picks the format from
 * the file extension and creates missing parent folders first. Folder creation uses hasSDcard to
 * choose between the app's external and internal storage, then stores the resulting path in
 * Constant for later use.
 */
package com.quasalio.onemovie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.quasalio.onemovie.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件相关工具类
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/** 保存图片（裁剪后的头像/相册图片）的 SD 卡目录，不带结尾的 "/" */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/onemovie/photo";

	/** creatFolder 的类型：音乐文件夹，路径记入 Constant.MUSIC_FOLDER */
	private static final int TYPE_MUSIC = 0;
	/** creatFolder 的类型：视频文件夹，路径记入 Constant.VIDEO_FOLDER */
	private static final int TYPE_VIDEO = 1;

	/** SD 卡是否已挂载可写 */
	public static boolean hasSDcard() {
		// Only MEDIA_MOUNTED counts; a card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and
		// is treated as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把图片写到 destPath（父目录不存在时创建），扩展名为 .png 时存 PNG，否则存 JPEG
	 *
	 * @param quality 压缩质量 0-100
	 * @return 是否写入成功
	 */
	public static boolean writeImage(Bitmap bitmap, String destPath, int quality) {
		if (bitmap == null || destPath == null) {
			return false;
		}
		File file = new File(destPath);
		File parent = file.getParentFile();
		// If the parent folder can't be made, opening the file would fail anyway, so it returns
		// early; a bare file name has no parent and skips this check.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			Log.e(TAG, "can not create folder " + parent);
			return false;
		}
		// The format comes only from the extension, ignoring case: "a.PNG" is PNG, while "a.webp"
		// or a name with no extension is JPEG. For PNG, compress ignores quality.
		Bitmap.CompressFormat format = destPath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, fos);
			// compress can return false without throwing; that result is what the caller gets,
			// though the stream is still flushed and closed.
			fos.flush();
			return ok;
		} catch (IOException e) {
			Log.e(TAG, "writeImage " + destPath + " failed: " + e.getMessage());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 文件是否存在 */
	public static boolean fileIsExists(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	/**
	 * 创建应用的文件夹：有 SD 卡时在应用的外部文件目录下，否则在内部文件目录下，
	 * 并把路径记入对应的全局常量（type 0: Constant.MUSIC_FOLDER，1: Constant.VIDEO_FOLDER）
	 *
	 * @return 文件夹路径
	 */
	public static String creatFolder(String folderName, Context context, int type) {
		File base = null;
		if (hasSDcard()) {
			base = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir returns null when shared storage isn't available, so internal
		// storage is used both when no card is mounted and when that call fails.
		if (base == null) {
			base = context.getFilesDir();
		}
		File folder = new File(base, folderName);
		// A failed mkdirs is only logged; the path is still recorded and returned, so callers
		// can't assume the folder exists.
		if (!folder.exists() && !folder.mkdirs()) {
			Log.e(TAG, "can not create folder " + folder);
		}
		String path = folder.getPath();
		// Any type other than 0 or 1 just returns the path without recording it.
		if (type == TYPE_MUSIC) {
			Constant.MUSIC_FOLDER = path;
		} else if (type == TYPE_VIDEO) {
			Constant.VIDEO_FOLDER = path;
		}
		return path;
	}
}
