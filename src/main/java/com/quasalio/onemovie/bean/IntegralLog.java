package com.quasalio.onemovie.bean;

/**
 * <p>一条邀请积分记录：邀请注册的好友和他带来的积分</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class IntegralLog {

	private Member target;	// 被邀请的好友
	/**
	 * A plain int, so if the key is missing this stays 0 rather than null.
	 */
	private int integral;	// 这次邀请得到的积分

	public Member getTarget() {
		return target;
	}

	public void setTarget(Member target) {
		this.target = target;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
}
