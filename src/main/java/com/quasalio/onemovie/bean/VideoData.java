/*
 * Describes one video clip with its thumbnail and file info. fastjson builds the nested Picture,
 * Video and Storage objects through their setters, since each is a typed field. The duration sits
 * two levels down, under video and then storage, so reading it needs both to be non-null.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>一个视频片段（片段列表、排行榜、播放详情）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class VideoData {

	private int id;	// 视频id
	private String title;	// 标题
	private String type;	// 类别，如 "片段"
	private String content;	// 简介
	/**
	 * Reuses the shared Picture type, whose Storage also carries the mime type.
	 */
	private Picture thumb;	// 缩略图，storage 带 mime
	private Video video;	// 视频文件
	private int comment_count;	// 评论数
	/**
	 * These are plain ints with no link to favorited. Changing favorited does not change
	 * like_count here.
	 */
	private int like_count;	// 收藏（喜欢）的人数
	private int share_count;	// 分享数
	private boolean favorited;	// 我是否收藏过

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Picture getThumb() {
		return thumb;
	}

	public void setThumb(Picture thumb) {
		this.thumb = thumb;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public boolean getFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	/** 视频文件：链接和时长 */
	public static class Video {

		private String url;	// 视频链接
		/**
		 * This is VideoData.Video.Storage, not Picture.Storage. The two share a name but hold
		 * different fields.
		 */
		private Storage storage;	// 文件信息

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Storage getStorage() {
			return storage;
		}

		public void setStorage(Storage storage) {
			this.storage = storage;
		}

		/** 视频文件信息 */
		public static class Storage {

			/**
			 * Whole seconds as an int. For example, 125 is 2:05 in minutes and seconds, and an
			 * absent key reads as 0.
			 */
			private int seconds;	// 时长（秒）

			public int getSeconds() {
				return seconds;
			}

			public void setSeconds(int seconds) {
				this.seconds = seconds;
			}
		}
	}
}
