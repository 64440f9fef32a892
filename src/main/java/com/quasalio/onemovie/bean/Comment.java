/*
 * Holds one comment on a film as fastjson maps it from the server reply. The author is kept as a
 * raw fastjson JSONObject rather than a typed bean. Readers therefore pull nickname, gender and
 * avatar.url out by key.
 */
package com.quasalio.onemovie.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * <p>影片的一条评论：评分和内容</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Comment {

	private int id;	// 评论id
	private int member_id;	// 评论者id
	private JSONObject member;	// 评论者（nickname、gender、avatar.url）
	/**
	 * Stored as a string, so callers must parse it before any arithmetic or star display.
	 */
	private String score;	// 评分，满分 10
	private String content;	// 内容
	/**
	 * The setters let the count and the liked flag be changed locally after a like, without
	 * parsing the reply again.
	 */
	private int like_count;	// 点赞数
	private boolean liked;	// 我是否赞过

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

	public JSONObject getMember() {
		return member;
	}

	public void setMember(JSONObject member) {
		this.member = member;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
}
