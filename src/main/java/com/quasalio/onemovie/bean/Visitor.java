package com.quasalio.onemovie.bean;

/**
 * <p>访问过我主页的用户（访客）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Visitor {

	private int id;	// 用户id
	/**
	 * A Picture rather than a URL string as in Member.avatar_url. Read avatar.url and guard
	 * against null.
	 */
	private Picture avatar;	// 头像

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Picture getAvatar() {
		return avatar;
	}

	public void setAvatar(Picture avatar) {
		this.avatar = avatar;
	}
}
