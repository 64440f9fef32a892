package com.quasalio.onemovie.bean;

/**
 * <p>标签页的推荐标签：每类一个字符串，各标签以逗号分隔</p>
 * Fields are named as the JSON keys of /api/tags' data.
 */
public class Tags {

	/**
	 * Each category is one comma-separated string. Split it before use, and expect null if the
	 * category is missing.
	 */
	private String movie;	// 电影
	private String director;	// 导演
	private String actor;	// 演员
	private String element;	// 元素
	/**
	 * hot follows the same comma-separated format as the other categories.
	 */
	private String hot;	// 热门

	public String getMovie() {
		return movie;
	}

	public void setMovie(String movie) {
		this.movie = movie;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}
}
