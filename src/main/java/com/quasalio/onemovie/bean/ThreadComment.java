package com.quasalio.onemovie.bean;

/**
 * <p>动态的一条评论</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class ThreadComment {

	private int id;	// 评论id
	/**
	 * member_id and member.id can both be read. Nothing here checks that they match.
	 */
	private int member_id;	// 评论者id
	private Member member;	// 评论者
	private String content;	// 内容，回复时为 "@昵称:内容"
	private String created_at;	// 评论时间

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
}
