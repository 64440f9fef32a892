/*
 * Loads images into ImageViews through the Universal Image Loader singleton, with option sets for
 * placeholder images, memory caching and rounded corners. Each display method creates its own
 * static Builder on first use. On every call it sets the same fields again and builds fresh
 * options, so the current call's placeholder and radius win. All calls assume
 * ImageLoader.getInstance() was initialised with a configuration beforehand; loading and caching
 * then run asynchronously in the library.
 */
package com.drarenor.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.lib_yuchen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.HalfRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载类
 */
public final class UILUtils {

	/**
	 * Each options field keeps only the last set its method built; each method passes the new set
	 * straight to the loader, and nothing else in the class reads these fields.
	 */
	private static DisplayImageOptions options; // Normal
	private static DisplayImageOptions options2; // Rounded Corner
	private static DisplayImageOptions options3;
	private static DisplayImageOptions options4; // Normal
	private static DisplayImageOptions options5; // Rounded Corner Bottom
	private static DisplayImageOptions options6;
	private static DisplayImageOptions options7;

	/**
	 * Builders are mutable and reused across calls, one per method, so one method's settings never
	 * reach another method's options.
	 */
	private static Builder builder;
	private static Builder builder2;
	private static Builder builder3;
	private static Builder builder4;
	private static Builder builder5;
	private static Builder builder6;
	private static Builder builder7;

	private UILUtils() {
	}
	

	/**
	 * 图片显示-带默认选项【包含所有】
	 * @param imgUrl 显示图片的链接
	 * @param imageView
	 * @param DefaultUri 默认显示的资源图片id
	 * @param listener
	 */
	public static void displayImage(String imgUrl, ImageView imageView, int DefaultUri, ImageLoadingListener listener) {
		if (builder == null) {
			builder = new DisplayImageOptions.Builder();
		}
		
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000 by 1000 image takes
		// about 2 MB rather than 4 MB, at the cost of alpha.
		options = builder.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(DefaultUri).showImageForEmptyUri(DefaultUri)
				.showImageOnFail(DefaultUri).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options, listener);
	}

	/**
	 * 图片显示-有默认
	 * @param imgUrl
	 * @param imageView
	 * @param cacheInMemory 是否缓存到内存
	 */
	public static void displayImage(String imgUrl, ImageView imageView, boolean cacheInMemory){
		if (builder6 == null) {
			builder6 = new DisplayImageOptions.Builder();
		}
		
		// Only this overload lets the caller turn memory caching off; disk caching stays on and
		// bg_gray is every placeholder.
		options6 = builder6.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.bg_gray).showImageForEmptyUri(R.drawable.bg_gray)
				.showImageOnFail(R.drawable.bg_gray).cacheInMemory(cacheInMemory).cacheOnDisk(true).considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options6, null);
	}
	
	/**
	 * 图片显示 -带默认资源图
	 * @param imgUrl 显示图片的链接
	 * @param imageView
	 * @param DefaultUri 默认显示的资源图片id
	 */
	public static void displayImage(String imgUrl, ImageView imageView, int DefaultUri) {
		if (builder4 == null) {
			builder4 = new DisplayImageOptions.Builder();
		}
		
		// Same options as the listener overload, but the call goes out without a listener.
		options4 = builder4.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(DefaultUri).showImageForEmptyUri(DefaultUri)
				.showImageOnFail(DefaultUri).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options4);
	}

	/**
	 * 图片显示-不带默认图
	 * @param imgUrl 显示图片的链接
	 * @param imageView
	 */
	public static void displayImage(String imgUrl, ImageView imageView) {
		if (builder3 == null) {
			builder3 = new DisplayImageOptions.Builder();
		}
		// No placeholder images are set for loading, an empty URI or failure.
		options3 = builder3.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options3);
	}
	
	/**
	 * 加载圆角图片Drawable
	 * @param imgUrl
	 * @param imageView
	 * @param Res
	 * @param size 圆角尺寸
	 */
	public static void displayRoundedImage(String imgUrl, ImageView imageView, int Res, int size) {
		if (builder2 == null) {
			builder2 = new DisplayImageOptions.Builder();
		}
		
		// RoundedBitmapDisplayer(size) rounds the corners with a radius of size pixels.
		options2 = builder2.showImageOnFail(Res) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(Res) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(Res) // 设置图片Uri为空或是错误的时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true) // 启用EXIF和JPEG图像格式
				.displayer(new RoundedBitmapDisplayer(size))
				.build();
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options2, null);
	}
	
	/**
	 * 加载圆角底部图片Drawable
	 * @param imgUrl
	 * @param imageView
	 * @param Res
	 * @param size 圆角尺寸
	 */
	public static void displayHalfRoundedImage(String imgUrl, ImageView imageView, int Res, int size) {
		if (builder5 == null) {
			builder5 = new DisplayImageOptions.Builder();
		}
		
		// Same as displayRoundedImage, except that HalfRoundedBitmapDisplayer(size) is the
		// displayer.
		options5 = builder5.showImageOnFail(Res) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(Res) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(Res) // 设置图片Uri为空或是错误的时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true) // 启用EXIF和JPEG图像格式
				.displayer(new HalfRoundedBitmapDisplayer(size))
				.build();
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options5, null);
	}

	public static void loadImage(String imgUrl, ImageLoadingListener listener) {
		// Loads without a view and hands the bitmap to the listener, using the loader's default
		// options rather than any set here.
		ImageLoader.getInstance().loadImage(imgUrl, listener);
	}
	
	public static void clearMemoryCache(){
		// Only the memory cache is cleared; images these options cached on disk stay there.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
