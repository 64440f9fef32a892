package com.quasalio.onemovie.bean;

/**
 * <p>收藏列表中收藏的影片</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Favorite {

	private int id;	// 影片id
	private Picture thumb;	// 海报
	/**
	 * This is HTML markup, so show it through an HTML renderer rather than as plain text.
	 */
	private String content;	// 影片文字（HTML）

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Picture getThumb() {
		return thumb;
	}

	public void setThumb(Picture thumb) {
		this.thumb = thumb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
