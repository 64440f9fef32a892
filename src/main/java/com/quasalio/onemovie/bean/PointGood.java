/*
 * Serializable description of one redeemable good: identity, naming, stock and integral counts,
 * prices kept as text, status, counters, view URLs, a favorited flag and a list of Picture
 * entries. Each getter and setter reads or assigns its field directly, with no validation, copying
 * or derived values, so the object holds exactly what was last set. Java serialization of an
 * instance also walks the nested pictures list.
 */
package com.quasalio.onemovie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping a field changes it, and copies serialized before then fail to deserialize
 * with InvalidClassException.
 */
public class PointGood implements Serializable	  {

	private int id;
	private String thumbnail_url;
	private String name;	
	private String number;
	private int stock;
	/**
	 * integral is an int while price and market_price are strings, so comparing or summing them
	 * needs parsing first.
	 */
	private int integral;
	private String price;
	private String status;
	private int trade_quantity;
	private String created_at;
	private String market_price;
	private String detail_view_url;
	private int comment_count;
	private int favorite_count;
	private String goods_type_attributes;
	private boolean favorited;
	private String parameter_view_url;
	private String summary;
	private List<Picture> pictures;
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public int getId()
	{
		return id;
	}
	public void setNumber(String number)
	{
		this.number = number;
	}
	public String getNumber()
	{
		return number;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public void setStock(int stock)
	{
		this.stock = stock;
	}
	public int getStock()
	{
		return stock;
	}
	public void setIntegral(int integral)
	{
		this.integral = integral;
	}
	public int getIntegral()
	{
		return integral;
	}
	public void setMarket_price(String market_price)
	{
		this.market_price = market_price;
	}
	public String getMarket_price()
	{
		return market_price;
	}
    public void setPrice(String price)
    {
    	this.price = price;
    }
    public String getPrice()
    {
    	return price;
    }
    public void setComment_count(int comment_count)
    {
    	this.comment_count = comment_count;
    }
    public int getComment_count()
    {
    	return comment_count;
    }
    public void setFavorite_count(int favorite_count)
    {
    	this.favorite_count = favorite_count;
    }
    public int getFavorite_count()
    {
    	return favorite_count;
    }
    public void setStatus(String status)
    {
    	this.status = status;
    }
    public String getStatus()
    {
    	return status;
    }
    public void setTrade_quantity(int trade_quantity)
    {
    	this.trade_quantity = trade_quantity;
    }
    public int getTrade_quantity()
    {
    	return trade_quantity;
    }
    public void setCreated_at(String created_at)
    {
    	this.created_at = created_at;
    }
    public String getCreated_at()
    {
    	return created_at;
    }
    public void setFavorited(boolean favorited)
    {
    	this.favorited = favorited;
    }
    /**
     * Uses the get prefix rather than is; bean introspection accepts either for a boolean, and the
     * property name is still favorited.
     */
    public boolean getFavorited()
    {
    	return favorited;
    }
    public void setGoods_type_attributes(String goods_type_attributes)
    {
    	this.goods_type_attributes = goods_type_attributes;
    }
    public String getGoods_type_attributes()
    {
    	return goods_type_attributes;
    }
    public void setDetail_view_url(String detail_view_url)
    {
    	this.detail_view_url = detail_view_url;
    }
    public String getDetail_view_url()
    {
    	return detail_view_url;
    }
    public void setParameter_view_url(String parameter_view_url)
    {
    	this.parameter_view_url = parameter_view_url;
    }
    public String getParameter_view_url()
    {
    	return parameter_view_url;
    }
    public void setThumbnail_url(String thumbnail_url)
    {
    	this.thumbnail_url = thumbnail_url;
    }
    public String getThumbnail_url()
    {
    	return thumbnail_url;
    }
    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getPictures, and serializing this object needs that list and every Picture in it to be
     * serializable.
     */
    public void setPictures(List<Picture> pictures)
    {
    	this.pictures = pictures;
    }
    public List<Picture> getPictures()
    {
    	return pictures;
    }
    
}
