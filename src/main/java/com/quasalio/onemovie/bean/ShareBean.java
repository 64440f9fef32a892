/*
 * Plain mutable holder filled through setters. No field has a default, so any field never set
 * stays null.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>分享的内容：标题、图片、文字、链接，分享视频时还有视频链接</p>
 */
public class ShareBean {

	private String title;
	private String image;
	private String content;
	/**
	 * url and video are separate fields, and neither is derived from the other.
	 */
	private String url;
	private String video;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
