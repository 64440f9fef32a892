/*
 * Serializable so the video can be passed whole as an Intent extra to the comment screen. It
 * carries two separate ids, id and videId, which different requests use. A caller filling it must
 * set both.
 */
package com.quasalio.onemovie.bean;

import java.io.Serializable;

/**
 * <p>视频评论页收到的视频（Intent extra "video_info"）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class FragmentViewInfo implements Serializable {

	private int id;	// 视频id，用于评论列表和发表评论
	private int videId;	// 视频id，用于收藏
	private String title;	// 标题，也是本地下载文件名
	private String comment;	// 简介
	private String thumbUrl;	// 缩略图链接
	private String videoUrl;	// 视频链接
	/**
	 * Both counts are snapshots from when the object was built. Nothing in this class updates
	 * them.
	 */
	private int commentCount;	// 评论数
	private int shareCount;	// 分享数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVideId() {
		return videId;
	}

	public void setVideId(int videId) {
		this.videId = videId;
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
}
