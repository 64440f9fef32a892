// Written for this build (Universal Image Loader 1.9.5 has no such displayer): shows the
// bitmap with only its top corners rounded, by the radius given, the bottom corners square.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class HalfRoundedBitmapDisplayer implements BitmapDisplayer {

	private final int cornerRadius;

	/** @param cornerRadiusPixels radius of the two top corners, in pixels */
	public HalfRoundedBitmapDisplayer(int cornerRadiusPixels) {
		this.cornerRadius = cornerRadiusPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageDrawable(new TopRoundedDrawable(bitmap, cornerRadius));
	}

	/** Draws the bitmap stretched over its bounds, clipped to a path rounded at the top only. */
	private static class TopRoundedDrawable extends Drawable {

		private final Bitmap bitmap;
		private final float radius;
		private final BitmapShader shader;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private final Path path = new Path();

		TopRoundedDrawable(Bitmap bitmap, int radius) {
			this.bitmap = bitmap;
			this.radius = Math.max(0, radius);
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			RectF dst = new RectF(bounds);
			Matrix matrix = new Matrix();
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);

			float r = Math.min(radius, Math.min(dst.width(), dst.height()) / 2f);
			path.reset();
			path.addRoundRect(dst, new float[] {r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			return bitmap.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return bitmap.getHeight();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
			invalidateSelf();
		}
	}
}
