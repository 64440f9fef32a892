/*
 * One row of the emoticon page: a group id and name plus its emoticons. Each emoticon carries an
 * image URL that may be animated and a static thumbnail URL. The nested Emoticon is static, so
 * fastjson can create it without an enclosing EmoticonData.
 */
package com.quasalio.onemovie.bean;

import java.util.List;

/**
 * <p>一组表情（表情页列表的一行，组内表情排成横条）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class EmoticonData {

	private int id;	// 表情组id
	private String name;	// 组名
	/**
	 * Order matters: the page's first large image is picked by position in the first group, not by
	 * id.
	 */
	private List<Emoticon> emoticons;	// 组内的表情，第一组的第一个是进入页面时的大图

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Emoticon> getEmoticons() {
		return emoticons;
	}

	public void setEmoticons(List<Emoticon> emoticons) {
		this.emoticons = emoticons;
	}

	/** 一个表情：动图和它的静态缩略图 */
	public static class Emoticon {

		private int id;	// 表情id
		private String img_url;	// 表情图链接（可为动图），显示在大图和分享中
		private String static_img_url;	// 静态图链接，显示在横条中

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public String getStatic_img_url() {
			return static_img_url;
		}

		public void setStatic_img_url(String static_img_url) {
			this.static_img_url = static_img_url;
		}
	}
}
