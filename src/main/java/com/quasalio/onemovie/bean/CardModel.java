/*
 * Plain holder for one card on the people board, filled field by field and read back when the card
 * is drawn. emotional_state and is_he_friend have setters only, so nothing in this class reads
 * them back.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>看板（附近的人 / 在线的人）中的一张卡片，由 CardActivity 从列表里的 UserInfo 逐项填写</p>
 */
public class CardModel {

	private int id;	// 用户id
	private String useName;	// 昵称
	private String picture;	// 头像链接，没有头像时为空串
	private int age;	// 年龄
	private String gender;	// Man 或 Female
	private String constellation;	// 星座
	private String emotional_state;	// 情感状态
	/**
	 * "film,music" splits into two tags. The literal text "null" has to be checked for before
	 * splitting, or it would show as a tag.
	 */
	private String tag;	// 个人标签，逗号分隔；没有设置过时为 "null"
	/**
	 * Already formatted text, so no unit conversion happens here.
	 */
	private String distance;	// 与我的距离，照原样显示
	private boolean is_he_friend;	// 对方是否已关注了我

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUseName() {
		return useName;
	}

	public void setUseName(String useName) {
		this.useName = useName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public void setEmotional_state(String emotional_state) {
		this.emotional_state = emotional_state;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setIs_he_friend(boolean is_he_friend) {
		this.is_he_friend = is_he_friend;
	}
}
