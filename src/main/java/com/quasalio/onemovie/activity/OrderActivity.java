/*
 * Confirms an order passed as a MyOrder extra. The spec and quantity show at once; then the goods
 * record is fetched by the order's good id, and showGoods fills in the name, unit price and total.
 * Failures only toast, and the price rows stay empty.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.VolleyError;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.VolleyListener;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.Goods;
import com.quasalio.onemovie.bean.MyOrder;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.Toastor;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单：显示 extra "order"（MyOrder）中的商品、规格、数量，以及按所选规格计算的价格
 */
public class OrderActivity extends BaseActivity {

	private MyOrder mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Precondition: the order extra must be present, since it is read right away.
		mOrder = getIntent().getParcelableExtra("order");
		((TextView) findViewById(R.id.tvSku)).setText("规格：" + mOrder.getSku());
		((TextView) findViewById(R.id.tvQuantity)).setText("数量：" + mOrder.getQuantity());
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		HTTPUtils.getVolley(Constant.Url.GOOD_INFO + "?id=" + mOrder.getGood_id(), new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(mContext, "获取商品资料失败");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 200) {
						showGoods(JsonUtil.getObject(jsonObject.getString("data"), Goods.class));
					} else {
						Toastor.showSingletonToast(mContext, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(mContext, "获取商品资料失败");
				}
			}
		});
	}

	private void showGoods(Goods goods) {
		((TextView) findViewById(R.id.tvGoodName)).setText(goods.getName());
		// Defaults to the goods' base price, replaced by the price of the sku entry whose id
		// equals the order's goods_sku; with no match or no sku array the base price stays.
		String price = goods.getPrice() + "";
		JSONArray sku = goods.getSku();
		// The loop does not stop at a match, so with duplicate ids the last one wins.
		for (int i = 0; sku != null && i < sku.size(); i++) {
			if (sku.getJSONObject(i).getIntValue("id") == mOrder.getGoods_sku()) {
				price = sku.getJSONObject(i).getString("price");
			}
		}
		((TextView) findViewById(R.id.tvPrice)).setText("单价：￥" + price);
		((TextView) findViewById(R.id.tvTotal)).setText("合计：￥" + new BigDecimal(price).multiply(BigDecimal.valueOf(mOrder.getQuantity())).toPlainString());
	}
}
