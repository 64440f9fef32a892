package com.quasalio.onemovie.bean;

import java.io.Serializable;

/**
 * <p>图片：动态的配图、头像、礼品图片</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Picture implements Serializable {

	private String url;	// 图片链接，可加 &width=&height= 取缩略图
	/**
	 * Storage must stay Serializable too, or serializing a Picture throws
	 * NotSerializableException.
	 */
	private Storage storage;	// 原图的宽高

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Storage getStorage() {
		return storage;
	}

	public void setStorage(Storage storage) {
		this.storage = storage;
	}

	/** 原图的宽高 */
	public static class Storage implements Serializable {

		private int width;
		private int height;
		/**
		 * width and height stay 0 if their keys are missing. mime stays null.
		 */
		private String mime;	// 图片类型，如 image/gif

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public String getMime() {
			return mime;
		}

		public void setMime(String mime) {
			this.mime = mime;
		}
	}
}
