/*
 * Plain data holder for a user shown in lists. fastjson fills it through the setters, so field and
 * accessor names follow the JSON keys, underscores included; each method only reads or writes one
 * field.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>列表中的用户（粉丝、评论者、订单的买家）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Member {

	private int id;	// 用户id
	private String username;	// 登录名，也是环信账号
	private String nickname;	// 昵称
	private String avatar_url;	// 头像链接
	/**
	 * The avatar is kept two ways, as a bare link string and as a Picture with its size. They are
	 * independent fields, and nothing here keeps them in step.
	 */
	private Picture avatar;	// 头像
	private String gender;	// Man 或 Woman
	private boolean relationship;	// 我是否已关注他
	private int relation;	// 与我的关系，5 为我自己

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public Picture getAvatar() {
		return avatar;
	}

	public void setAvatar(Picture avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * This boolean getter uses the get prefix rather than is; the bean property is still named
	 * relationship.
	 */
	public boolean getRelationship() {
		return relationship;
	}

	public void setRelationship(boolean relationship) {
		this.relationship = relationship;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}
}
