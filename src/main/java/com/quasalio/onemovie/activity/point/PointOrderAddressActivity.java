/*
 * Exchanges points for a gift in two requests. The shipping name, phone and address are saved
 * first. The saved address id is then posted with the gift id to the exchange endpoint. One post
 * method serves both steps and tells them apart by the URL it was called with. On a successful
 * exchange, the gift's cost is taken off the cached user's integral, the order screen opens with
 * the new order id, and this activity finishes.
 */
package com.quasalio.onemovie.activity.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.PointGood;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.Toastor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换礼物的收货地址：extra "key_point_good" 为礼物。填写收货人、手机号和地址，保存地址后兑换，
 * 扣除积分并进入订单详情
 */
public class PointOrderAddressActivity extends BaseActivity implements View.OnClickListener {

	private PointGood mPointGood;
	private EditText mEtName, mEtMobile, mEtAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_order_address);
		mPointGood = (PointGood) getIntent().getSerializableExtra("key_point_good");
		((TextView) findViewById(R.id.tvTitle)).setText(mPointGood.getName());
		mEtName = (EditText) findViewById(R.id.etName);
		mEtMobile = (EditText) findViewById(R.id.etMobile);
		mEtAddress = (EditText) findViewById(R.id.etAddress);
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.btnExchange).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlBack) {
			finish();
			return;
		}
		// Only the exchange button reaches this guard, so rapid taps cannot start two
		// save-and-exchange chains. Back is handled above the guard so it always responds.
		if (PreventDoubleClickUtil.isFastClick()) {
			return;
		}
		String name = mEtName.getText().toString().trim();
		String mobile = mEtMobile.getText().toString().trim();
		String address = mEtAddress.getText().toString().trim();
		if (name.isEmpty()) {
			Toastor.showSingletonToast(mContext, "请输入收货人的姓名");
		} else if (mobile.isEmpty()) {
			Toastor.showSingletonToast(mContext, "请输入可以收货的手机号");
		} else if (address.isEmpty()) {
			Toastor.showSingletonToast(mContext, "请输入收货地址");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("mobile", mobile);
			map.put("address", address);
			map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
			post(Constant.Url.ADDRESS_SAVE, map);
		}
	}

	/** 保存地址成功后兑换，兑换成功后进入订单 */
	private void post(final String url, Map<String, String> map) {
		HTTPUtils.postVolley(url, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(mContext, "网络有点问题");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Any status other than 200 shows the server's message and stops the chain, so
					// a failed address save never leads to an exchange.
					if (jsonObject.getInt("status") != 200) {
						Toastor.showSingletonToast(mContext, jsonObject.getString("message"));
					} else if (Constant.Url.ADDRESS_SAVE.equals(url)) {
						// Both replies arrive in this same callback, and the captured url decides
						// which one this is. After the address save, data.id is an address id and
						// is passed on. After the exchange, data.id is an order id.
						exchange(jsonObject.getJSONObject("data").getString("id"));
					} else {
						Toastor.showSingletonToast(mContext, jsonObject.getString("message"));
						// The local balance is adjusted rather than refetched, and only once
						// because count is "1". For example, 500 points and a 120-point gift leave
						// 380.
						MyApplication.getUserInfo().setIntegral(MyApplication.getUserInfo().getIntegral() - mPointGood.getIntegral());
						startActivity(new Intent(mContext, PointOrderInfoActivity.class)
								.putExtra("key_point_order_id", jsonObject.getJSONObject("data").getString("id")));
						finish();
					}
				} catch (JSONException e) {
					// A malformed body or a missing key from either step ends here with one
					// parse-failure toast.
					Toastor.showSingletonToast(mContext, "解析服务器数据失败~");
				}
			}
		}, map);
	}

	/**
	 * This is the second step, reached only after the address save returns 200. Its reply comes
	 * back through post's final branch.
	 */
	private void exchange(String addressId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goods_id", String.valueOf(mPointGood.getId()));
		map.put("address_id", addressId);
		map.put("count", "1");
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		post(Constant.Url.POST_ORDER_EXCHANGE_POINT, map);
	}
}
