/*
 * Plain data object for one short video. It is used both for the server's list and for entries in
 * the local cache file. Units are fixed by type. A size of 1048576 is 1 MiB. A seconds value of
 * 90.5 is one minute and 30.5 seconds.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>一个短视频或缓存的视频片段（短视频列表、本地缓存文件 video.txt 的一项）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class FragmentInfo {

	private int id;	// 视频id
	private String title;	// 标题
	private String comment;	// 简介
	private String thumbUrl;	// 缩略图链接
	private String videoUrl;	// 视频链接
	/**
	 * A long because a size in bytes can pass Integer.MAX_VALUE, about 2 GiB.
	 */
	private long size;	// 视频文件大小（字节）
	/**
	 * A double so fractions of a second, such as 90.5, survive.
	 */
	private double seconds;	// 视频时长（秒）
	private int commentCount;	// 评论数
	private int shareCount;	// 分享数
	private boolean loaded;	// 是否已下载到本地（缓存文件中的键为 isLoaded）
	private int looked;	// 观看次数
	/**
	 * Kept as text exactly as received, with no date parsing here.
	 */
	private String lastCreatTime;	// 发布时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public double getSeconds() {
		return seconds;
	}

	public void setSeconds(double seconds) {
		this.seconds = seconds;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getLooked() {
		return looked;
	}

	public void setLooked(int looked) {
		this.looked = looked;
	}

	public String getLastCreatTime() {
		return lastCreatTime;
	}

	public void setLastCreatTime(String lastCreatTime) {
		this.lastCreatTime = lastCreatTime;
	}
}
