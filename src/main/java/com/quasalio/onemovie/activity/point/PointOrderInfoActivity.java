/*
 * Shows the details of one points order. onCreate builds the views, then reads the order id from
 * the launching Intent's "key_point_order_id" extra. It fetches the order with a GET request that
 * carries the stored remember_token. On a status-200 reply, the JSON is parsed into mPointOrder,
 * which fills the goods picture and name, the order fields and the shipping address, and loads the
 * express link into the WebView. mPointOrder stays null until that reply arrives, so tapping the
 * goods row does nothing before then; afterwards it opens PointGoodActivity with the first goods
 * item.
 */
package com.quasalio.onemovie.activity.point;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;
import com.quasalio.onemovie.bean.OrderGoods;
import com.quasalio.onemovie.bean.Picture;
import com.quasalio.onemovie.bean.PointOrder;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分订单详情界面
 */
public class PointOrderInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvTitle; //标题
	private RelativeLayout mRlPointGood; //积分商品展示布局
	private ImageView mIvGood; //商品图片
	private TextView mTvIntegralGoodName; //积分商品名称
	private TextView mTvOrderId; //订单ID
	private TextView mTvRealPayIntegral; //实付积分
	private TextView mTvCreateTime; //创建时间
	private TextView mTvConsignee; //收货人姓名
	private TextView mTvDetailAddress; //详细地址
	private TextView mTvStatus; //订单状态
	private TextView mTvExpressNumber; //快递编号
	private WebView mWebViewLogistics; //物流详情网页
	
	/**
	 * Null until a status-200 reply is parsed; onClick checks it before opening the goods page.
	 */
	private PointOrder mPointOrder; //积分订单
	
	/**
	 * Taken from the "key_point_order_id" extra and sent to the server as the order_id query
	 * parameter.
	 */
	private String mStrOrderId; //订单ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SlidingLayout(this);
		setContentView(R.layout.activity_order_info);
		// initView must run before initData, because the request callback writes into the views
		// that initView looks up.
		initView();
		initData();
	}

	// -- 初始化方法
	/**
	 * 方法描述：初始化界面
	 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("订单详情");
		findViewById(R.id.rlBack).setOnClickListener(this);
		mRlPointGood = (RelativeLayout) findViewById(R.id.rl_point_good);
		mRlPointGood.setOnClickListener(this);
		mIvGood = (ImageView) findViewById(R.id.iv_good);
		mTvIntegralGoodName = (TextView) findViewById(R.id.tv_integral_good_name);
		mTvOrderId = (TextView) findViewById(R.id.tv_order_id);
		mTvRealPayIntegral = (TextView) findViewById(R.id.tv_real_pay_integral);
		mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		mTvConsignee = (TextView) findViewById(R.id.tv_consignee);
		mTvDetailAddress = (TextView) findViewById(R.id.tv_detail_address);
		mTvStatus = (TextView) findViewById(R.id.tv_status);
		mTvExpressNumber = (TextView) findViewById(R.id.tv_express_number);
		mWebViewLogistics = (WebView) findViewById(R.id.wv_logistics);
		// JavaScript is enabled and links stay inside this WebView, so the express page can be
		// browsed without leaving the screen.
		WebSettings webSettings = mWebViewLogistics.getSettings();
		webSettings.setSupportZoom(true); //可以支持缩放
		webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。  
		webSettings.setJavaScriptEnabled(true); //可以支持JS使用
		mWebViewLogistics.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); //点击页面中的链接时，继续在当前WebView中打开
				return true;
			}
		});
		mWebViewLogistics.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) { //获得网页的加载进度并显示
				// WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to
				// 10000, so 45 becomes 4500 and 100 reaches the full bar.
				setProgress(newProgress * 100);
			}
		});
	}
	
	/**
	 * 方法描述：初始化数据
	 */
	private void initData() {
		Intent intent = this.getIntent();
		// Without the extra, no request is made and the views keep their layout defaults.
		if (intent.hasExtra("key_point_order_id")) {
			mStrOrderId = intent.getStringExtra("key_point_order_id");
			loadData();
		} else {
			Toastor.showSingletonToast(getApplicationContext(), "订单未知错误");
		}
	}
	
	/**
	 * 方法描述：获取网络数据
	 */
	private void loadData() {
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		// Builds the query as ?order_id=<id>&remember_token=<token>, where the token is whatever
		// SPUtils has stored under "remember_token".
		final String params = "?order_id=" + mStrOrderId + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(Constant.Url.GET_INTEGRAL_ORDER_DETAIL + params, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getApplicationContext(), "网路错误");
			}
			@Override
			public void onResponse(String response) {
				parseResponseData(response); //解析返回的JSON数据
			}
		});
	}
	
	/**
	 * 方法描述：解析返回的JSON数据
	 */
	private void parseResponseData(String dataStr) {
		try {
			JSONObject jsonObject = new JSONObject(dataStr);
			// getInt and getString throw JSONException when a key is missing, which lands in the
			// catch below with a generic toast.
			int status = jsonObject.getInt("status");
			String msg = jsonObject.getString("message");
			String data = jsonObject.getString("data");
			// Any status other than 200 shows the server's message and leaves the views unchanged.
			if (status == 200) {
				mPointOrder = JsonUtil.getObject(data, PointOrder.class);
				// Uses the first goods item's first picture; with no goods or no pictures, an
				// empty URL is passed, with bg_default as the default image.
				String strGoodUrl = (mPointOrder.getGoods().size() > 0 && mPointOrder.getGoods().get(0).getGoods().getPictures().size() > 0) ? mPointOrder.getGoods().get(0).getGoods().getPictures().get(0).getUrl() : "";
				UILUtils.displayImage(strGoodUrl, mIvGood, R.drawable.bg_default); //商品图片
				String strGoodName = (mPointOrder.getGoods().size() > 0 && mPointOrder.getGoods().get(0).getGoods().getPictures().size() > 0) ? mPointOrder.getGoods().get(0).getGoods().getName() : "";
				mTvIntegralGoodName.setText(strGoodName); //商品名称
				mTvOrderId.setText(mPointOrder.getId()); //订单ID
				mTvRealPayIntegral.setText(mPointOrder.getIntegral() + " 积分"); //订单积分
				mTvCreateTime.setText(mPointOrder.getCreated_at()); //订单创建时间
				mTvStatus.setText(mPointOrder.getStatus_desc()); //订单状态
				// The address block is optional; when it is absent, the consignee, address and
				// express number keep their layout text.
				if (mPointOrder.getOrder_address() != null) {
					mTvConsignee.setText(mPointOrder.getOrder_address().getConsignee()); //收货人
					mTvDetailAddress.setText(mPointOrder.getOrder_address().getDetail_address()); //详细地址
					mTvExpressNumber.setText(mPointOrder.getOrder_address().getExpress_number()); //快递编号
				}
				// A null express link is turned into an empty string before loadUrl.
				String strLogisticsUrl = mPointOrder.getExpress_link() != null ? mPointOrder.getExpress_link() : "";
				mWebViewLogistics.loadUrl(strLogisticsUrl);
			} else {
				Toastor.showSingletonToast(getApplicationContext(), msg);
			}
		} catch (JSONException e) {
			Toastor.showSingletonToast(getApplicationContext(), "JSON未知错误");
			e.printStackTrace();
		}
	}
	
	// -- 生命周期方法
	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding resume and pause lets the WebView restart and stop its page work together
		// with the Activity.
		mWebViewLogistics.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebViewLogistics.onPause();
	}
	
	// -- 点击事件方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlBack: //返回
				finish();
				break;
			case R.id.rl_point_good: //商品详情
				// Requires a loaded order with at least one goods entry; the first entry's goods
				// object is passed as the "key_point_good" extra.
				if (mPointOrder != null && mPointOrder.getGoods().size() > 0) {
					mRlPointGood.setClickable(false);
					Intent intent = new Intent(PointOrderInfoActivity.this, PointGoodActivity.class);
					intent.putExtra("key_point_good", mPointOrder.getGoods().get(0).getGoods());
					startActivity(intent);
					mRlPointGood.setClickable(true);
				}
				break;
			default:
				break;
		}
	}

}
