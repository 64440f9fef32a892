package com.quasalio.onemovie.bean;

import java.util.List;

/**
 * <p>商城的一个商品分类</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Cat {

	/**
	 * This stays null when the JSON has no goodList key.
	 */
	private List<Goods> goodList;	// 该分类的商品

	public List<Goods> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<Goods> goodList) {
		this.goodList = goodList;
	}
}
