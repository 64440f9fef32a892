/*
 * Every field is fixed at construction except the follow flag, which setRelationship can change in
 * place. It has no setters for the other fields, so it is built through the constructors rather
 * than filled from JSON.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>粉丝、关注列表中的一个用户，带拼音首字母用于排序和索引</p>
 */
public class PYUserInfo {

	private String letter;	// 昵称拼音的首字母，非字母为 "#"
	private String path;	// 头像链接
	private String nickname;	// 昵称
	private String userid;	// 用户id
	private String username;	// 环信账号
	private String new_msg;	// 新消息数
	private boolean relationship;	// 我是否已关注他

	public PYUserInfo(String letter, String path, String nickname, String userid, String username) {
		this.letter = letter;
		this.path = path;
		this.nickname = nickname;
		this.userid = userid;
		this.username = username;
	}

	public PYUserInfo(String letter, String path, String nickname, String userid, String username, String newMsg,
			boolean relationship) {
		// Delegates the first five fields to the shorter constructor. When that shorter one is
		// used alone, new_msg stays null and relationship stays false.
		this(letter, path, nickname, userid, username);
		this.new_msg = newMsg;
		this.relationship = relationship;
	}

	public String getLetter() {
		return letter;
	}

	public String getPath() {
		return path;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNew_msg() {
		return new_msg;
	}

	public boolean isRelationship() {
		return relationship;
	}

	public void setRelationship(boolean relationship) {
		this.relationship = relationship;
	}
}
