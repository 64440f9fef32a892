package com.quasalio.onemovie.bean;

/**
 * <p>列表头部轮播的一个话题：片段页的目标是视频id（第一项为排行榜），日报页的目标是网页链接</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class TopicBean {

	private String title;	// 标题
	private String logo_url;	// 轮播图链接
	/**
	 * The same field serves both pages. Its meaning depends on which list shows the topic, not on
	 * the string itself.
	 */
	private String target;	// 点击后打开的目标：视频id或网页链接

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
