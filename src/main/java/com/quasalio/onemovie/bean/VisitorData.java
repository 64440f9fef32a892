package com.quasalio.onemovie.bean;

import java.util.List;

/**
 * <p>我的访客列表</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class VisitorData {

	/**
	 * null rather than an empty list if the key is missing.
	 */
	private List<Visitor> visitors;	// 访客，最近访问的在前

	public List<Visitor> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<Visitor> visitors) {
		this.visitors = visitors;
	}
}
