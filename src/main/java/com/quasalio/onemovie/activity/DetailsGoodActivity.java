/*
 * Shows one product's image, name and price plus two web pages, and offers a bottom popup for
 * choosing a spec and quantity before opening OrderActivity with a MyOrder. The product comes from
 * the application's cached category list, indexed by the "catId" and "index" extras; if that list
 * is null, it is fetched from the network by the "id" extra. When the first web page finishes
 * loading, the parameter page loads into the second. The popup's listeners share mGood, buyNum and
 * mPos, and compressLayout/restoreLayout add and remove a dark padded frame around the detail area
 * after 250 ms.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.VolleyError;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.Cat;
import com.quasalio.onemovie.bean.Goods;
import com.quasalio.onemovie.bean.MyOrder;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.PopupUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 商品详情页
 */
public class DetailsGoodActivity extends BaseActivity implements OnClickListener {

	private WebView mWebView,mWebView2;
	private RelativeLayout mRlPicDetail, mRlGoodDetail, mRlPopBackground;
	private ImageView mImgGood;
	private TextView mTvGoodName, mTvPrice;
	private ProgressBar mPgWebLoading;
	private Goods mGood;
	private Cat cat;
	/**
	 * buyNum is the popup quantity and mPos the index of the chosen sku entry, with -1 meaning
	 * none chosen; dimenSize holds the padding that compressLayout computes.
	 */
	private int buyNum = 1, mPos, dimenSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_good);
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		// 设置手势监听层
		new SlidingLayout(this);
		super.onStart();
	}
	
	private void initData() {
		List<Cat> catList = mApplication.getCatList();
		// A non-null but empty list loads nothing and skips the network path, so mGood stays null
		// and the buy button only shows a toast.
		if(catList != null){
			if(catList.size() > 0) {
				// "catId" is used as a list position, not matched against an id, and defaults to
				// 0; an index outside the list throws.
				cat = catList.get(getIntent().getIntExtra("catId", 0));
				mGood = cat.getGoodList().get(getIntent().getIntExtra("index", 0));
				String url = mGood.getThumbnail_url();
				// Size parameters are joined with '&' onto the stored thumbnail URL; the network
				// path at 106 shows the URL unchanged.
				UILUtils.displayImage(url + "&width=322&height=200", mImgGood, R.drawable.bg_img_default, null);
				mTvGoodName.setText(mGood.getName());
				mTvPrice.setText(mGood.getPrice() + "");
				mWebView.loadUrl(mGood.getDetail_view_url());
			}
		}else{
			initNetData();
		}
	}

	private void initNetData(){
		// The "id" extra is appended to the query without encoding.
		String url = Constant.Url.GOOD_INFO + "?id=" + getIntent().getStringExtra("id");
		HTTPUtils.getVolley(url, new VolleyListener() {
			// Failures are ignored, so mGood stays null and the views keep their layout defaults.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					String msg = jsonObject.getString("message");
					// Only a "message" of "success" fills the views; any other value leaves them
					// as they are.
					if ("success".equals(msg)) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						mGood = JsonUtil.getObject(jsonData.toString(), Goods.class);
						UILUtils.displayImage(mGood.getThumbnail_url(), mImgGood, R.drawable.bg_img_default, null);
						mTvGoodName.setText(mGood.getName());
						mTvPrice.setText(mGood.getPrice() + "");
						mWebView.loadUrl(mGood.getDetail_view_url());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	private void initView() {
		mRlGoodDetail = (RelativeLayout) findViewById(R.id.rlGoodDetail);
		mRlPicDetail = (RelativeLayout) findViewById(R.id.rlPicDetail);
		mRlPopBackground = (RelativeLayout) findViewById(R.id.rlPopBackground);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.tvBuy).setOnClickListener(this);
		findViewById(R.id.tvShopCar).setOnClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
		mImgGood = (ImageView) findViewById(R.id.imgGood);
		mTvGoodName = (TextView) findViewById(R.id.tvGoodName);
		mTvPrice = (TextView) findViewById(R.id.tvPrice);
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView2 = (WebView) findViewById(R.id.webView2);
		mPgWebLoading = (ProgressBar) findViewById(R.id.pgWebLoading);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		WebSettings settings = mWebView2.getSettings();
		settings.setJavaScriptEnabled(true);
		// Any progress callback hides the spinner. At 100 the picture section is set to wrap its
		// content and the second web view loads the parameter page. The cast requires
		// mRlPicDetail's parent to be a LinearLayout.
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mPgWebLoading.setVisibility(View.GONE);
				if(newProgress == 100){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRlPicDetail.getLayoutParams();
					params.height = LayoutParams.WRAP_CONTENT;
					mRlPicDetail.setLayoutParams(params);
					mWebView2.loadUrl(mGood.getParameter_view_url());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.tvBuy:
			if(mGood == null){
				Toastor.showSingletonToast(this, "获取商品资料失败");
				return;
			}
			// Each time the popup opens, the quantity and selection are reset so the previous
			// choice does not carry over.
			int popHeight = getResources().getDimensionPixelSize(R.dimen.dimen_599_dip);
			buyNum = 1;
			mPos = -1;// 重置商品规格
			final PopupWindow popupWindow = PopupUtils.showPopup(DetailsGoodActivity.this, v, R.layout.laytout_good_buy, LayoutParams.MATCH_PARENT, popHeight, R.style.PopupAnimation2, Gravity.BOTTOM);
			final ImageView imgGood = (ImageView) popupWindow.getContentView().findViewById(R.id.imgGood);
			final LinearLayout llSize = (LinearLayout) popupWindow.getContentView().findViewById(R.id.llSize);
			final TextView tvBuyPrice = (TextView) popupWindow.getContentView().findViewById(R.id.tvBuyPrice);
			final TextView tvGoodSize = (TextView) popupWindow.getContentView().findViewById(R.id.tvGoodSize);
			final TextView tvBuyNum = (TextView) popupWindow.getContentView().findViewById(R.id.tvBuyNum);
			popupWindow.getContentView().findViewById(R.id.rlGoodCut).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The minus button stops at 1; for example 2 becomes 1, and a further click
					// leaves it at 1.
					if(buyNum != 1){
						buyNum--;
					}
					tvBuyNum.setText(buyNum + "");
				}
			});
			popupWindow.getContentView().findViewById(R.id.rlGoodAdd).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					buyNum++;
					tvBuyNum.setText(buyNum + "");
				}
			});
			popupWindow.getContentView().findViewById(R.id.btnConfirm).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A spec button must be clicked first. When the sku array is empty no buttons
					// exist, so mPos stays -1 and confirm only shows the toast.
					if(mPos == -1){
						Toastor.showSingletonToast(DetailsGoodActivity.this, "请选择：规格");
					}else{
						popupWindow.dismiss();
						// Removing the "已选择：" prefix leaves the joined spec label, such as
						// "Red/L", which becomes the order's sku text.
						String str = tvGoodSize.getText().toString().trim().replace("已选择：", "");
						MyOrder myOrder = new MyOrder();
						myOrder.setGood_id(mGood.getId());
						
						JSONArray sku = mGood.getSku();
						if(sku.size() > 0){
							// mPos has already been checked against -1 at 192, so this branch
							// always runs once sku is non-empty.
							if(mPos != -1){
								com.alibaba.fastjson.JSONObject skObj = sku.getJSONObject(mPos);
								myOrder.setGoods_sku(skObj.getIntValue("id"));
							}	
						}
						myOrder.setQuantity(buyNum);
						myOrder.setSku(str);
						Bundle bundle = new Bundle();
						bundle.putParcelable("order", myOrder);
						startActivity(new Intent(DetailsGoodActivity.this, OrderActivity.class).putExtras(bundle));
					}
				}
			});
			String url = mGood.getThumbnail_url();
			UILUtils.displayImage(url + "&width=100&height=100", imgGood, R.drawable.bg_img_default, null);
			tvBuyPrice.setText("￥" + mGood.getPrice());
			
			final ArrayList<Button> btnList = new ArrayList<Button>();
			final ArrayList<String> sizeList = new ArrayList<String>();
			JSONArray sku = mGood.getSku();
			// Each sku entry gets one button. Its label joins the entry's "sku_key" values with
			// "/", so ["Red","L"] gives "Red/L".
			for (int i = 0; i < sku.size(); i++) {
				final int pos = i;
				com.alibaba.fastjson.JSONObject jsonObject = sku.getJSONObject(i);
				JSONArray jsonArray = jsonObject.getJSONArray("sku_key");
				StringBuffer sbf = new StringBuffer();
				for (int j = 0; j < jsonArray.size(); j++) {
					sbf.append(jsonArray.get(j).toString());
					if(j != jsonArray.size() - 1){
						sbf.append("/");
					}
				}
				sizeList.add(sbf.toString());
				final Button button = new Button(DetailsGoodActivity.this);
				btnList.add(button);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , getResources().getDimensionPixelSize(R.dimen.dimen_50_dip));
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
				button.setTextColor(Color.GRAY);
				button.setBackgroundResource(R.drawable.bg_rect);
				button.setText(sbf.toString());
				button.setTextSize(10);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// btnList and sku are filled in the same order, so this index equals pos
						// and addresses the same sku entry.
						mPos = btnList.indexOf(button);
						// Every button is reset to the unselected look before the clicked one is
						// highlighted, so only one button appears selected.
						for (Button button : btnList) {
							button.setTextColor(Color.GRAY);
							button.setBackgroundResource(R.drawable.bg_rect);
						}
						button.setTextColor(Color.WHITE);
						button.setBackgroundColor(0xffffcc00);
						
						JSONArray sku = mGood.getSku();
						if(sku.size() > 0){
							// The displayed price switches to the chosen entry's own "price"
							// string instead of the product price.
							com.alibaba.fastjson.JSONObject jsonObj = sku.getJSONObject(pos);
							String price = jsonObj.getString("price");
							tvBuyPrice.setText("￥" + price);
							tvGoodSize.setText("已选择：" + sizeList.get(pos));
						}
					}
				});
				llSize.addView(button, params);
			}
			// The first spec's label is shown as the summary even though mPos is still -1, so
			// confirm still asks for a selection.
			if(sizeList.size() > 0){
				tvGoodSize.setText("已选择：" + sizeList.get(0));
			}else{
				tvGoodSize.setText("已选择：");
			}
			// The dim background appears after the same 250 ms delay that compressLayout uses, so
			// both change together.
			mRlPopBackground.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRlPopBackground.setVisibility(View.VISIBLE);
				}
			}, 250);
			// Confirm, the cancel image and any other dismissal all pass through here, which hides
			// the dim layer and removes the frame.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					mRlPopBackground.setVisibility(View.INVISIBLE);
					restoreLayout();
				}
			});
			popupWindow.getContentView().findViewById(R.id.imgCancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			compressLayout();
			break;
		// tvCancel only removes the frame, and tvShopCar only adds it; neither opens the popup.
		case R.id.tvCancel:
			restoreLayout();
			break;
		case R.id.tvShopCar:
			compressLayout();
			break;
		}
	}

	/**
	 * Clears the padding and sets a white background after 250 ms, undoing compressLayout.
	 */
	private void restoreLayout() {
		mRlGoodDetail.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRlGoodDetail.setPadding(0, 0, 0, 0);
				mRlGoodDetail.setBackgroundColor(0xffffffff);
			}
		}, 250);
	}
	
	private void compressLayout(){
		// The padding is read from the dimen resource each time and stored in the field for the
		// delayed runnable to use.
		dimenSize = getResources().getDimensionPixelSize(R.dimen.dimen_30_dip);
		mRlGoodDetail.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRlGoodDetail.setPadding(dimenSize, dimenSize, dimenSize, dimenSize);
				mRlGoodDetail.setBackgroundColor(0xff000000);
			}
		}, 250);
	}
}
