/*
 * Holds one line of an order: id, SKU text, unit price, quantity, creation time, total and the
 * PointGood it refers to. Setters store values as given with no checks, so nothing ties
 * total_price to price times quantity.
 */
package com.quasalio.onemovie.bean;

public class OrderGoods {
	private int id;
	private String goods_sku;
	/**
	 * Price is text while total_price is an int, so arithmetic across them needs a parse first.
	 */
	private String price;
	private int quantity;
	private String created_at;
	private int total_price;
	private PointGood goods;
	public void setId(int id)
	{
		this.id = id;
	}
	public int getId()
	{
		return  id;
	}
	public void setGoods_sku(String goods_sku)
	{
		this.goods_sku = goods_sku;
	}
	public String getGoods_sku()
	{
		return goods_sku;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	public String getPrice()
	{
		return price;
	}
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}
	public int getQuantity()
	{
		return quantity;
	}
	public void setCreated_at(String created_at)
	{
		this.created_at = created_at;
	}
	public String getCreated_at()
	{
		return created_at;
	}
	public void setTotal_price(int total_price)
	{
		this.total_price = total_price;
	}
	public int getTotal_price()
	{
		return total_price;
	}
	public void setGoods(PointGood goods)
	{
		this.goods = goods;
	}
	public PointGood getGoods()
	{
		return goods;
	}

}
