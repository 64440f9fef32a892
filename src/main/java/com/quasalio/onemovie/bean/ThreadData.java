/*
 * Holds one feed post parsed from JSON. The poster, the pictures, the recent likes and the
 * comments are nested Member, Picture, ThreadLikeData and ThreadComment objects, which fastjson
 * builds through their setters. Every field is plain, and nothing here keeps like_count in step
 * with likes or liked.
 */
package com.quasalio.onemovie.bean;

import java.util.List;

/**
 * <p>一条动态（圈圈）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class ThreadData {

	private int id;	// 动态id
	private String content;	// 文字内容
	private String created_at;	// 发布时间
	private int member_id;	// 发布者id
	private Member member;	// 发布者
	private String type;	// 在动态列表中的类别：hot 热门、friend 关注，其他为最新
	private List<Picture> pictures;	// 配图，没有时为 null
	private int like_count;	// 点赞数
	/**
	 * Kept as a String, so callers compare it with "true". It is null when the key is absent from
	 * the JSON.
	 */
	private String liked;	// 我是否赞过："true" 或 "false"
	/**
	 * When their keys are absent, these lists stay null rather than empty, so check them before
	 * iterating.
	 */
	private List<ThreadLikeData> likes;	// 最近点赞的人
	private List<ThreadComment> comment;	// 评论

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getMember_id() {
		return member_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public List<Picture> getPictures() {
		return pictures;
	}

	public void setPictures(List<Picture> pictures) {
		this.pictures = pictures;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public List<ThreadLikeData> getLikes() {
		return likes;
	}

	public void setLikes(List<ThreadLikeData> likes) {
		this.likes = likes;
	}

	public List<ThreadComment> getComment() {
		return comment;
	}

	public void setComment(List<ThreadComment> comment) {
		this.comment = comment;
	}
}
