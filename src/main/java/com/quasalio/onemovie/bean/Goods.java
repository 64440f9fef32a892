/*
 * Holds a shop item as fastjson maps it. The price is kept as text and the variants as an untyped
 * fastjson JSONArray. Each sku entry has its own price, so the top-level price is not the only one
 * that can apply.
 */
package com.quasalio.onemovie.bean;

import com.alibaba.fastjson.JSONArray;

/**
 * <p>商城商品（商品详情页、确认订单）</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class Goods {

	private int id;	// 商品id
	private String name;	// 商品名称
	/**
	 * Example: appending &width=200&height=200 asks for a 200×200 thumbnail. The leading & only
	 * works if the URL already has a query string.
	 */
	private String thumbnail_url;	// 商品图片链接，可加 &width=&height= 取缩略图
	/**
	 * Kept as text such as "59.00", so the two decimal places stay as sent. Callers must parse it
	 * before doing sums.
	 */
	private String price;	// 价格（元），如 "59.00"
	private String detail_view_url;	// 图文详情网页
	private String parameter_view_url;	// 规格参数网页
	private JSONArray sku;	// 规格：每项含 id、sku_key（规格值的数组）、price（该规格的价格）

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDetail_view_url() {
		return detail_view_url;
	}

	public void setDetail_view_url(String detail_view_url) {
		this.detail_view_url = detail_view_url;
	}

	public String getParameter_view_url() {
		return parameter_view_url;
	}

	public void setParameter_view_url(String parameter_view_url) {
		this.parameter_view_url = parameter_view_url;
	}

	public JSONArray getSku() {
		return sku;
	}

	public void setSku(JSONArray sku) {
		this.sku = sku;
	}
}
