/*
 * Profile of one user as returned by the server, filled by fastjson through setters named after
 * the JSON keys. Two nested parts, the avatar and the album, stay as raw JSONObject and JSONArray,
 * so callers pick values out by key. The other fields are flat strings, numbers and flags, and
 * every method reads or writes just one field.
 */
package com.quasalio.onemovie.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * <p>用户资料：登录、注册、资料页和附近的人返回的用户（member）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class UserInfo {

	private int id;	// 用户id，也是聊天的userId
	private String username;	// 登录名，小写后作为环信账号
	/**
	 * Login credentials travel in the same object as the display fields, so serializing or logging
	 * the object copies them too.
	 */
	private String easemob_password;	// 环信密码
	private String remember_token;	// 接口的登录令牌
	private String nickname;	// 昵称
	/**
	 * A string, not a number, so any leading zeros are kept.
	 */
	private String user_no;	// 一一号，也是邀请码
	private String avatar_url;	// 头像链接
	/**
	 * These are raw JSON rather than Picture, so reading them needs key lookups, and a missing key
	 * yields null rather than an exception.
	 */
	private JSONObject avatar;	// 头像图片，含url
	private JSONArray album;	// 相册：每项的picture含url
	private String gender;	// Man 或 Woman
	/**
	 * age is an int, so an absent key reads as 0 rather than as unknown.
	 */
	private int age;
	private String birthday;
	private String constellation;	// 星座
	private String emotional_state;	// 情感状态
	private String region_name;	// 城市的地区名
	private String address;	// 城市
	private String school;
	private String company;
	private String job;
	private String signature;	// 个性签名
	private String tag;	// 标签，逗号分隔
	private String distances;	// 与我的距离
	/**
	 * The server sends these as three separate flags, and nothing here derives is_friend from the
	 * other two.
	 */
	private boolean is_friend;	// 是否互为好友（可以聊天）
	private boolean is_he_friend;	// 对方是否喜欢了我
	private boolean relationship;	// 我是否已关注他
	/**
	 * When their keys are absent, integral and perfect both stay 0, so the profile shows 0 points
	 * and 0 percent.
	 */
	private int integral;	// 积分
	private int perfect;	// 资料完善度（百分数）
	/**
	 * account and gift_count are strings, not numbers, so any arithmetic on them needs parsing
	 * first, and an absent key leaves them null.
	 */
	private String account;	// 账户余额（元）
	private String gift_count;	// 礼物数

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

	public String getEasemob_password() {
		return easemob_password;
	}

	public void setEasemob_password(String easemob_password) {
		this.easemob_password = easemob_password;
	}

	public String getRemember_token() {
		return remember_token;
	}

	public void setRemember_token(String remember_token) {
		this.remember_token = remember_token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_no() {
		return user_no;
	}

	public void setUser_no(String user_no) {
		this.user_no = user_no;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public JSONObject getAvatar() {
		return avatar;
	}

	public void setAvatar(JSONObject avatar) {
		this.avatar = avatar;
	}

	public JSONArray getAlbum() {
		return album;
	}

	public void setAlbum(JSONArray album) {
		this.album = album;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getEmotional_state() {
		return emotional_state;
	}

	public void setEmotional_state(String emotional_state) {
		this.emotional_state = emotional_state;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDistances() {
		return distances;
	}

	public void setDistances(String distances) {
		this.distances = distances;
	}

	public boolean isIs_friend() {
		return is_friend;
	}

	/**
	 * The setter name setIs_friend maps to the key is_friend. Renaming it, for example to
	 * setFriend, would stop fastjson from filling this field.
	 */
	public void setIs_friend(boolean is_friend) {
		this.is_friend = is_friend;
	}

	public boolean isIs_he_friend() {
		return is_he_friend;
	}

	/**
	 * Same naming rule as setIs_friend: this setter maps to the key is_he_friend.
	 */
	public void setIs_he_friend(boolean is_he_friend) {
		this.is_he_friend = is_he_friend;
	}

	public boolean isRelationship() {
		return relationship;
	}

	public void setRelationship(boolean relationship) {
		this.relationship = relationship;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getPerfect() {
		return perfect;
	}

	public void setPerfect(int perfect) {
		this.perfect = perfect;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getGift_count() {
		return gift_count;
	}

	public void setGift_count(String gift_count) {
		this.gift_count = gift_count;
	}
}
