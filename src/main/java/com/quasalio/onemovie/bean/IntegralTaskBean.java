package com.quasalio.onemovie.bean;

/**
 * <p>一项赚积分的任务</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class IntegralTaskBean {

	/**
	 * The key is compared as a string and is not checked against a fixed list here.
	 */
	private String key;	// 任务标识，如 share_movie、invite_register
	private String title;	// 任务名称
	private int score;	// 完成可得的积分
	private String remark;	// 任务说明
	/**
	 * Only 0 and 1 are described. A missing key leaves 0, so the task reads as pending by default.
	 */
	private int status;	// 0 待完成，1 已完成

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
