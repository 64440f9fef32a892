/*
 * Serializable so it can travel as an Intent extra, which WebViewActivity reads back for the title
 * and URL.
 */
package com.quasalio.onemovie.bean;

import java.io.Serializable;

/**
 * <p>要在网页界面打开的内容：标题和网址</p>
 */
public class CommonBean implements Serializable {

	private String title;	// 标题
	private String url;	// 网址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
