/*
 * Holds one purchase choice and carries it between screens as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the four fields in the same order (int, int, int, then
 * string), or values land in the wrong fields.
 */
package com.quasalio.onemovie.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>商品详情页选好的购买：商品、规格和数量，以 Intent 的 "order" 交给确认订单页</p>
 * Fields are named as the JSON keys, so fastjson fills them through the setters.
 */
public class MyOrder implements Parcelable {

	private int good_id;	// 商品id
	private int goods_sku;	// 所选规格的id
	private int quantity;	// 购买数量
	private String sku;	// 所选规格的文字，如 "红色/XL"

	public MyOrder() {
	}

	private MyOrder(Parcel in) {
		good_id = in.readInt();
		goods_sku = in.readInt();
		quantity = in.readInt();
		sku = in.readString();
	}

	/**
	 * Android looks up CREATOR by name to rebuild instances from a Parcel, so it must stay public
	 * static final.
	 */
	public static final Creator<MyOrder> CREATOR = new Creator<MyOrder>() {
		@Override
		public MyOrder createFromParcel(Parcel in) {
			return new MyOrder(in);
		}

		@Override
		public MyOrder[] newArray(int size) {
			return new MyOrder[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero, because none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(good_id);
		dest.writeInt(goods_sku);
		dest.writeInt(quantity);
		dest.writeString(sku);
	}

	public int getGood_id() {
		return good_id;
	}

	public void setGood_id(int good_id) {
		this.good_id = good_id;
	}

	public int getGoods_sku() {
		return goods_sku;
	}

	public void setGoods_sku(int goods_sku) {
		this.goods_sku = goods_sku;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}
}
