package com.quasalio.onemovie.bean;

/**
 * <p>订单的收货信息</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class OrderAddress {

	/**
	 * Both consignee and detail_address are free text. No format is enforced here.
	 */
	private String consignee;	// 收货人
	private String detail_address;	// 详细地址
	private String express_number;	// 快递单号，未发货时为空

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getDetail_address() {
		return detail_address;
	}

	public void setDetail_address(String detail_address) {
		this.detail_address = detail_address;
	}

	/**
	 * This can be empty or null before shipment. Test for both before showing or copying it.
	 */
	public String getExpress_number() {
		return express_number;
	}

	public void setExpress_number(String express_number) {
		this.express_number = express_number;
	}
}
