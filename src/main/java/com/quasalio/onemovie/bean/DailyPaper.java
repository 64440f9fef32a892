package com.quasalio.onemovie.bean;

/**
 * <p>每日一读的一篇文章</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class DailyPaper {

	private String title;	// 标题
	/**
	 * This is kept exactly as the server sends it; no date parsing is done here.
	 */
	private String created_at;	// 发布时间
	private Picture thumb;	// 题图
	private String web_url;	// 文章网页

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Picture getThumb() {
		return thumb;
	}

	public void setThumb(Picture thumb) {
		this.thumb = thumb;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
}
