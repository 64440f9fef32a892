/*
 * Doubles as the row type of the video comment list. Real comments are parsed from JSON, while
 * header and empty-notice rows are built in code by setting one of the four show flags. isComment
 * tells the two kinds apart.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>视频的一条评论；评论列表里的"最热"/"最新"标题行和"暂无评论"行也用它，由 showXxx 标出</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class VideoComment {

	private int id;	// 评论id
	private int member_id;	// 评论者id
	private Member member;	// 评论者
	private String content;	// 内容，回复时为 "@昵称:内容"
	private String created_at;	// 评论时间
	private int like_count;	// 点赞数
	private boolean liked;	// 我是否赞过
	private boolean showHot;	// 列表中的"最热评论"标题行（不来自 JSON）
	private boolean showHotNull;	// 列表中的"暂无最热评论"行（不来自 JSON）
	private boolean showNew;	// 列表中的"最新评论"标题行（不来自 JSON）
	private boolean showNewNull;	// 列表中的"暂无最新评论"行（不来自 JSON）

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public boolean getLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isShowHot() {
		return showHot;
	}

	public void setShowHot(boolean showHot) {
		this.showHot = showHot;
	}

	public boolean isShowHotNull() {
		return showHotNull;
	}

	public void setShowHotNull(boolean showHotNull) {
		this.showHotNull = showHotNull;
	}

	public boolean isShowNew() {
		return showNew;
	}

	public void setShowNew(boolean showNew) {
		this.showNew = showNew;
	}

	public boolean isShowNewNull() {
		return showNewNull;
	}

	public void setShowNewNull(boolean showNewNull) {
		this.showNewNull = showNewNull;
	}

	/** 是真正的评论，而不是标题行或"暂无"行 */
	public boolean isComment() {
		// True only when all four flags are false. For example, a header row with showHot set
		// yields false, and a parsed comment, whose flags keep their default false, yields true.
		// Setting any flag on a real comment makes this check treat it as a non-comment row.
		return !showHot && !showHotNull && !showNew && !showNewNull;
	}
}
