/*
 * Describes one JPEG image to upload as a multipart form field named "file".
 */
package moon.volley.form;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 要上传的一张图片（multipart/form-data 中的一个文件域）
 */
public class FormImage {
	/* 请求参数名称，与服务器上传接口的字段一致 */
	private final String mName;
	/* 上传文件的名称 */
	private final String mFileName;
	/* 文件类型(mime类型) */
	private final String mMime;
	/* 图片 */
	private final Bitmap mBitmap;

	public FormImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mName = "file";
		// Named after the current time in milliseconds, so two images made within the same
		// millisecond share a name.
		mFileName = System.currentTimeMillis() + ".jpg";
		mMime = "image/jpeg";
	}

	public String getName() {
		return mName;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getMime() {
		return mMime;
	}

	/** 图片压缩为 JPEG 后的字节；没有图片时返回空数组 */
	public byte[] getData() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (mBitmap != null) {
			// Compressed again at quality 90 on every call; a null bitmap yields zero bytes.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		}
		return bos.toByteArray();
	}
}
