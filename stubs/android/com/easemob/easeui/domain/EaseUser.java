// Stand-in for Easemob's EaseUI library, which can't be had here: a chat user's display data
// (name, id, nick, avatar URL, index letter) as the app fills it in.
package com.easemob.easeui.domain;

public class EaseUser {

	private final String username;
	private int userId;
	private String nick;
	private String avatar;
	private String initialLetter;

	public EaseUser(String username) {
		this.username = username;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
}
