package com.quasalio.onemovie.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * <p>首页的一期影片卡片：海报、期数、文字和音乐</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Movie {

	private int id;	// 影片id
	private String name;	// 片名
	private int number;	// 期数 VOL.
	private String content;	// 卡片文字，"|" 处换行
	/**
	 * Both date fields are kept as text. No parsing or format check happens in this class.
	 */
	private String online_time;	// 上线时间 yyyy-MM-dd HH:mm:ss
	private String faburiqi2;	// 显示的发布日期
	/**
	 * thumb and mp3 stay raw JSONObjects. Their inner keys (url, storage, size, filename) are read
	 * by name where used and are not checked at parse.
	 */
	private JSONObject thumb;	// 海报：url 和 storage 的宽高
	private JSONObject mp3;	// 音乐：size 和 storage 的 filename、url
	private boolean favorited;	// 我是否收藏了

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

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOnline_time() {
		return online_time;
	}

	public void setOnline_time(String online_time) {
		this.online_time = online_time;
	}

	public String getFaburiqi2() {
		return faburiqi2;
	}

	public void setFaburiqi2(String faburiqi2) {
		this.faburiqi2 = faburiqi2;
	}

	public JSONObject getThumb() {
		return thumb;
	}

	public void setThumb(JSONObject thumb) {
		this.thumb = thumb;
	}

	public JSONObject getMp3() {
		return mp3;
	}

	public void setMp3(JSONObject mp3) {
		this.mp3 = mp3;
	}

	/**
	 * This getter is isFavorited, while VideoData uses getFavorited for the same kind of flag.
	 */
	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}
}
