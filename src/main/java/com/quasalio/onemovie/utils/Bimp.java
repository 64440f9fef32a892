/*
 * Holds the picture-picking state that several screens share through public static fields, and a
 * loader that turns a file path into a bitmap small enough to show. This class only stores drr,
 * bmp, max and the flags; it never updates them itself. revitionImageSize reads the file twice:
 * first only the bounds, to choose a power-of-two sample size, then the pixels at that size.
 */
package com.quasalio.onemovie.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quasalio.onemovie.constant.Constant;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图状态（发布动态、编辑相册/头像共用）
 */
public class Bimp {

	/** 图片显示时的最大边长（px），超过则按 2 的幂缩小 */
	private static final int MAX_SIDE = 1000;

	/** 已选图片的路径（编辑资料时也含网络图片地址和"添加图片"占位） */
	public static List<String> drr = new ArrayList<String>();
	/** 已选图片对应的位图 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 已处理到的图片数 */
	public static int max = 0;
	/** 是否需要刷新已选图片 */
	public static boolean act_bool = true;
	/**
	 * 本次最多还能选的图片数：发布动态时设为 4，编辑相册时为 9 - drr.size()，
	 * 离开选图界面后置 0；0 表示不在多图模式（ClipImageActivity 不写回 drr）
	 */
	public static int LENGTH = 0;
	/** 选图动作：4097（Constant.Action.ADD_PIC）新增（点了"添加图片"），4098（UPDATE_PIC）替换已有图片 */
	public static int ACTION = Constant.Action.ADD_PIC;
	/** 正在新增/替换的图片在 drr 中的位置 */
	public static int POSITION = 0;
	/** 是否刚拍照/裁剪回来（是则不重新加载用户资料） */
	public static boolean isTakePhoto = false;

	/**
	 * 按路径读取图片并缩小到适合显示的尺寸（最大边不超过 1000px）
	 *
	 * @return 位图；文件不是图片时为 null
	 * @throws IOException 文件不存在或读取失败
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// A null path would otherwise fail inside FileInputStream with a NullPointerException, so
		// it is turned into the declared IOException here.
		if (path == null) {
			throw new IOException("path is null");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In this bounds-only pass, decodeStream fills outWidth and outHeight without allocating
		// pixels, so even a huge photo costs no bitmap memory here.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// Doubles the sample until both sides fit within MAX_SIDE. For example, 3000x2000 is still
		// too wide at 2 (1500), so it stops at 4 and decodes at about 750x500. A non-image leaves
		// the bounds at -1, so the loop ends at 1.
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		// The first stream was read and closed, so the pixel pass opens the file again with the
		// chosen sample size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
