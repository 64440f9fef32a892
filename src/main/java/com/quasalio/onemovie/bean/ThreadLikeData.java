package com.quasalio.onemovie.bean;

/**
 * <p>动态的一个赞</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class ThreadLikeData {

	/**
	 * Holds only the liker. There is no thread id or time.
	 */
	private Member member;	// 点赞的人

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}
}
