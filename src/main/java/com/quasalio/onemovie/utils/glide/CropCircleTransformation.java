/*
 * Glide transformation that takes the centred square of a bitmap and paints it as a circle on a
 * transparent square, ignoring the requested output size.
 */
package com.quasalio.onemovie.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 的圆形裁剪：取图片中间的正方形，裁成圆形（用于头像）
 */
public class CropCircleTransformation extends BitmapTransformation {

	public CropCircleTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The side is the shorter edge: a 300x200 image gives 200, cut from x 50 to 250 and y 0 to
		// 200.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		// Reuses a pooled bitmap of that size when Glide has one, otherwise allocates a new one;
		// ARGB_8888 lets the corners outside the circle stay transparent.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader paints the cropped square unscaled at the origin; CLAMP only matters at the
		// edges, and the circle never leaves the square.
		paint.setShader(new BitmapShader(Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
				(toTransform.getHeight() - size) / 2, size, size), BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		float radius = size / 2f;
		new Canvas(result).drawCircle(radius, radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// Glide uses this id in its cache key, so every instance shares cached results.
		return "CropCircleTransformation";
	}
}
