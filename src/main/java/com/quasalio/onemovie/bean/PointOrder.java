/*
 * Mutable record of one order: identifiers, payment type, status and its description, integral and
 * amount, delivery and timing fields, remarks, flags, an express link, the ordered lines, the
 * member and the delivery address. Order lines are OrderGoods entries, each wrapping a PointGood,
 * so an order is read top-down from this object to its goods. All accessors assign or return
 * fields directly with no checks. Unlike the other records here, its id is a String.
 */
package com.quasalio.onemovie.bean;

import java.util.List;

public class PointOrder {
	private String id;
	private String pay_type;
	private String status;
	/**
	 * integral is an int but amount is text; a newly constructed order reads 0 for integral and
	 * null for amount.
	 */
	private int integral;
	private String amount;
	/**
	 * goods_count is set separately from the goods list, and nothing keeps it equal to
	 * goods.size().
	 */
	private int goods_count;
	private String delivery;
	private String payment_time;
	private String delivery_time;
	private String finish_time;
	/**
	 * commented, is_read, enrefund and can_again_refund are strings, not booleans, so callers must
	 * compare text, and each stays null until its setter runs.
	 */
	private String commented;
	private String remark_seller;
	
	private String remark_buyer;
	private String is_read;
	private String created_at;
	private String enrefund;
	private String can_again_refund;
	private List<OrderGoods> goods;
	private Member member;
	private OrderAddress order_address;
	/**
	 * status_desc is stored apart from status; setting one does not update the other.
	 */
	private String status_desc;
	private String express_link;
	public String getExpress_link() {
		return express_link;
	}
	public void setExpress_link(String express_link) {
		this.express_link = express_link;
	}
	public String getStatus_desc() {
		return status_desc;
	}
	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}
	public OrderAddress getOrder_address() {
		return order_address;
	}
	public void setOrder_address(OrderAddress order_address) {
		this.order_address = order_address;
	}
	public void setId(String id)
    {
    	this.id = id;
    }
    public String getId()
    {
    	return id;
    }
    public void setPay_type(String pay_type)
    {
    	this.pay_type = pay_type;
    }
    public String getPay_type()
    {
    	return pay_type;
    }
    public void setIntegral(int integral)
    {
    	this.integral = integral;
    }
    public int getIntegral()
    {
    	return integral;
    }
    public void setAmount(String amount)
    {
    	this.amount = amount;
    }
    public String getAmount()
    {
    	return amount;
    }
    public void setGoods_count(int goods_count)
    {
    	this.goods_count = goods_count;
    }
    public int getGoods_count()
    {
    	return goods_count;
    }
    public void setDelivery(String delivery)
    {
    	this.delivery = delivery;
    }
    public String getDelivery()
    {
    	return delivery;
    }
    public void setStatus(String status)
    {
    	this.status = status;
    }
    public String getStatus()
    {
    	return status;
    }
    public void setPayment_time(String payment_time)
    {
    	this.payment_time = payment_time;
    }
    public String getPayment_time()
    {
    	return payment_time;
    }
    public void setDelivery_time(String delivery_time)
    {
    	this.delivery_time = delivery_time;
    }
    public String getDelivery_time()
    {
    	return delivery_time;
    }
    public void setFinish_time(String finish_time)
    {
    	this.finish_time = finish_time;
    }
    public String getFinish_time()
    {
    	return finish_time;
    }
    public void setCommented(String commented)
    {
    	this.commented = commented;
    }
    public String getCommented()
    {
    	return commented;
    }
    public void setRemark_buyer(String remark_buyer)
    {
    	this.remark_buyer = remark_buyer;
    }
    public String getRemark_buyer()
    {
    	return remark_buyer;
    }
    public void setRemark_seller(String remark_seller)
    {
    	this.remark_seller = remark_seller;
	}
	public String getRemark_seller()
	{
		return remark_seller;
	}
	public void setIs_read(String is_read)
	{
		this.is_read = is_read;
	}
	public String getIs_read()
	{
		return is_read;
	}
	public void setCreated_at(String created_at)
	{
		this.created_at = created_at;
	}
	public String getCreated_at()
	{
		return created_at;
	}
	public void setEnrefund(String enrefund)
	{
		this.enrefund = enrefund;
	}
	public String getEnrefund()
	{
		return enrefund;
	}
	public void setCan_again_refund(String can_again_refund)
	{
		this.can_again_refund = can_again_refund;
	}
	public String getCan_again_refund()
	{
		return can_again_refund;
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so edits made to that list afterwards are
	 * visible through getGoods.
	 */
	public void setGoods(List<OrderGoods> goods)
	{
		this.goods = goods;
	}
	public List<OrderGoods> getGoods()
	{
		return goods;
	}
	public void setMember(Member member)
	{
		this.member = member;
	}
	public Member getMember()
	{
		return member;
	}
	
			
}
