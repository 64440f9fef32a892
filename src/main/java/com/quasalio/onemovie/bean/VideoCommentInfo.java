package com.quasalio.onemovie.bean;

/**
 * <p>视频评论页的一条评论（从 JSON 手工取出）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class VideoCommentInfo {

	/**
	 * name and avataUrl are copied from the commenter. This object keeps no member id.
	 */
	private String name;	// 评论者昵称
	private String avataUrl;	// 评论者头像链接
	private String comment;	// 评论内容
	/**
	 * Holds the replied-to comment's text, not its id.
	 */
	private String replyComment;	// 所回复的评论的内容
	/**
	 * liked and likeCount are independent fields. Change both when toggling a like so the shown
	 * count matches the flag.
	 */
	private boolean liked;	// 我是否赞过
	private int likeCount;	// 点赞数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvataUrl() {
		return avataUrl;
	}

	public void setAvataUrl(String avataUrl) {
		this.avataUrl = avataUrl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(String replyComment) {
		this.replyComment = replyComment;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
}
