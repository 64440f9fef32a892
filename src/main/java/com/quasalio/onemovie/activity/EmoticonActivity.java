/*
 * Shows a paged list of emoticon groups fetched from the server, each row carrying a horizontal
 * strip of that group's emoticons, above a large preview of one emoticon rendered in a WebView
 * with two share buttons. onCreate runs initView before initData, because initData sets the
 * adapter on the list view that initView obtains. Pull-down reloads page 1 into an emptied list,
 * and pull-up requests the next page. loadListData appends each parsed page to the shared
 * mEmoticonDataList and resets the preview to the first group's first emoticon. A broadcast with
 * action "com.onemovie.updateimageaction" can replace the preview URL and id at any time while the
 * activity is registered.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.EmoticonData;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.Logger;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.ShareDialog;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.HSVAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonActivity extends BaseActivity implements OnClickListener{
	private final String TAG = "chenwei.EmoticonActivity";
	private PullToRefreshListView mPullRefreshListView;
	private ListView mLvContent;
	private WebView mBigImageView;
	private ImageView mBtShareWeixin, mBtShareQQ;
	private DateFormat dateFormat;
	private String timeStr, defaultImageUrl;
	private Context mContext;
	/**
	 * mPageInt is the last page requested: 1 for the first load, raised before each load-more and
	 * lowered again when that load fails.
	 */
	private int mPageInt = 1, curEmoticonId;

	/**
	 * Backs the list adapter and accumulates groups across pages; it is emptied only by onRefresh.
	 */
	private List<EmoticonData> mEmoticonDataList = null;
	private QuickAdapter<EmoticonData> mEmoticonDataAdapter = null;
	private ILoadingLayout startLabels, endLabels;
	private String paramsStr = "";
	/**
	 * In the shown code only the value 2 changes behaviour: it makes failure paths undo the page
	 * increment.
	 */
	private int LOADFLAG = 0; // 0-首页加载，1-下拉刷新，2-上拉加载
	private RelativeLayout mRLloading;
	private ViewStub mStubError;
	private View mError;

	/**
	 * Reassigned on every row bind, so it refers to the strip of the row bound most recently.
	 */
	private HSVAdapter hsvAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate()");
		setContentView(R.layout.activity_emoticon);
		mContext = this;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPullRefreshListView != null)
			mPullRefreshListView.setMode(Mode.BOTH);
	}

	private void initData() {

		// The list must exist before the adapter is built, because the adapter is created over it.
		mEmoticonDataList = new ArrayList<EmoticonData>();
		dateFormat = new DateFormat();
		mEmoticonDataAdapter = new QuickAdapter<EmoticonData>(mContext, R.layout.listitem_emoticon, mEmoticonDataList) {

			@Override
			protected void convert(BaseAdapterHelper helper, EmoticonData item) {
				if (item != null) {
					// Rows for groups with no emoticons keep this "id , name" text and get no
					// strip; other rows switch to the name alone.
					helper.setText(R.id.text, item.getId() + " , " + item.getName());
					if (item.getEmoticons() == null || item.getEmoticons().size() <= 0) {
						return;
					} else {
						helper.setText(R.id.text, item.getName());
					}

					hsvAdapter = new HSVAdapter(mContext);
					hsvAdapter.clear();
					for (int i = 0; i < item.getEmoticons().size(); i++) {
						// Each emoticon becomes a map for the strip. Example: the third emoticon
						// of the second group gets index 2 and parent_index 1, where parent_index
						// comes from indexOf on the shared list.
						LinkedHashMap<String, Object> hashMap = new LinkedHashMap<String, Object>();
						hashMap.put("img_url", item.getEmoticons().get(i).getImg_url());
						hashMap.put("static_img_url", item.getEmoticons().get(i).getStatic_img_url());
						hashMap.put("index", i);
						hashMap.put("parent_index", mEmoticonDataList.indexOf(item));
						hashMap.put("id", item.getEmoticons().get(i).getId());
						hsvAdapter.addObject(hashMap);
					}
					helper.setAdapterEx(R.id.movieLayout, hsvAdapter);
				}
			}
		};
		// mLvContent is assigned in initView, so this line depends on initView having run first.
		mLvContent.setAdapter(mEmoticonDataAdapter);
		LOADFLAG = 0;
		paramsStr = "?page=1&limit=5";
		loadListData(paramsStr);
		mLvContent.requestFocus();
		// The receiver is created once, registered here and unregistered in onDestroy.
		if (receiver == null)
			receiver = new UpdateImageReceiver();
		registerReceiver(receiver, getIntentFilter());
	}

	private void initView() {
		mBtShareWeixin = (ImageView) findViewById(R.id.bt_share_weixin);
		mBtShareWeixin.setOnClickListener(this);
		mBtShareQQ = (ImageView) findViewById(R.id.bt_share_qq);
		mBtShareQQ.setOnClickListener(this);
		mBigImageView = (WebView) findViewById(R.id.iv_emotion);

		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);

		// Calls the base-class hook, then hides the spinner again right away, so the first load
		// runs with no spinner shown.
		showLoadingLayout();
		mRLloading.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("加载中...");
		startLabels.setReleaseLabel("放开以刷新...");

		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");
		endLabels.setLoadingDrawable(null);

		mLvContent = mPullRefreshListView.getRefreshableView();

		// Stops image loading while the list is scrolled or flung, to keep scrolling smooth.
		mLvContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onLoadMore();
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (mBtShareWeixin == v) {
			// Both buttons share the current preview URL, which stays null until a load or
			// broadcast sets it.
			new ShareDialog(this, "", "", "", "", true).showEmoticonShare(defaultImageUrl);
		} else if (mBtShareQQ == v) {
			new ShareDialog(this, "", "", "", "", true).showEmoticonShare(defaultImageUrl);
		}
	}

	private void loadListData(final String params) {
		VolleyListener listener = new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.i(TAG, "onErrorResponse()  " + error.getMessage());
				// Only a load-more undoes the page step, so the next pull-up asks for the same
				// page again.
				if (LOADFLAG == 2) {
					mPageInt--; // 这一页没有加载到，下次上拉再加载它
				}
				showLoadErrorLayout();
				Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				// Recorded on every response and shown as the last-updated label at the next
				// pull-down.
				timeStr = dateFormat.format("hh:mm:ss", new Date()).toString();
				List<EmoticonData> mEmoticonDataTemp = null;
				String message = "", data = "";
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					message = jsonObject.getString("message");
					data = jsonObject.getString("data");
					// Any status other than 200 leaves the list and layouts unchanged; it only
					// undoes the page step for a load-more.
					if (status == 200) {
						mEmoticonDataTemp = JsonUtil.getObjects(data, EmoticonData.class);
						if (mEmoticonDataTemp != null && mEmoticonDataTemp.size() > 0) {
							// Pages are appended. The preview is then reset to group 0's first
							// emoticon after every non-empty page, replacing any choice made by
							// broadcast.
							mEmoticonDataList.addAll(mEmoticonDataTemp);
							if (mEmoticonDataList.get(0).getEmoticons() != null && mEmoticonDataList.get(0).getEmoticons().size() > 0) { // 第一组没有表情时不换大图
								defaultImageUrl = mEmoticonDataList.get(0).getEmoticons().get(0).getImg_url();
								curEmoticonId = mEmoticonDataList.get(0).getEmoticons().get(0).getId();
								updateBigImageView();// 加载第一个表情，画展示大图
							}
						}
						mEmoticonDataAdapter.replaceAll(mEmoticonDataList);
						showLoadSuccessLayout();
					} else if (LOADFLAG == 2) {
						mPageInt--; // 这一页没有加载到，下次上拉再加载它
					}
					mPullRefreshListView.onRefreshComplete();
				} catch (JSONException e) {
					showLoadErrorLayout();
					Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
					mPullRefreshListView.onRefreshComplete();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		};
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		// params begins with "?", so the token is joined with "&". Example: page 2 requests
		// GET_EMOTICON_ITEMS + "?page=2&limit=5&remember_token=" + token.
		HTTPUtils.getVolley(Constant.Url.GET_EMOTICON_ITEMS + params + "&remember_token=" + remember_token, listener);
	}

	private void updateBigImageView() {
		Logger.i(TAG, "updateBigImageView()  defaultImageUrl=" + defaultImageUrl + " , curEmoticonId=" + curEmoticonId);

		// htmlEncode keeps the URL inside the quoted src attribute. String.valueOf turns a null
		// URL into the text "null". The image height is fixed at 170.
		String data = "<html><body><p style=\"text-align:center\"><img src=\"" + TextUtils.htmlEncode(String.valueOf(defaultImageUrl))
				+ "\" width=\"auto\" height=\"170\" ></p></body></html>";
		mBigImageView.loadData(data, "text/html", "UTF-8");
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// The list and adapter are emptied before the request, so the list stays blank until the
		// response arrives.
		mPageInt = 1;
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
		mEmoticonDataList.clear();
		mEmoticonDataList.removeAll(mEmoticonDataList);
		mEmoticonDataAdapter.replaceAll(mEmoticonDataList);
		paramsStr = "?page=" + mPageInt + "&limit=5";
		LOADFLAG = 1;
		loadListData(paramsStr);
	}

	/**
	 * [加载成功]
	 */
	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		Logger.i(TAG, "showLoadSuccessLayout()");
		// isShown also checks the visibility of the view's parents, not only its own flag.
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

	/**
	 * [加载中]
	 */
	@Override
	public void showLoadingLayout() {
		super.showLoadingLayout();
		Logger.i(TAG, "showLoadingLayout()");
		if (!mRLloading.isShown()) {
			mRLloading.setVisibility(View.VISIBLE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

	/**
	 * [加载失败]
	 */
	@Override
	public void showLoadErrorLayout() {
		super.showLoadErrorLayout();
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		// A ViewStub can be inflated only once, so the error view and its retry listener are
		// created on the first failure and merely made visible again after that.
		if (mError == null) {
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);
			imgLoadingError.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps that isFastClick flags are ignored. Any other tap shows the spinner and
					// reloads from page 1.
					if (PreventDoubleClickUtil.isFastClick()) {
						return;
					}
					showLoadingLayout();
					onRefresh();
				}
			});
		} else {
			mError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上拉加载
	 */
	public void onLoadMore() {
		// Raised before the request; the failure handlers lower it again when the load fails.
		mPageInt++;
		paramsStr = "?page=" + mPageInt + "&limit=5";
		LOADFLAG = 2;
		loadListData(paramsStr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/************************************************* 收到广播更新大图 *************************************************/
	private BroadcastReceiver receiver = null;
	private IntentFilter intentFilter = null;

	/**
	 * Built on first use and cached, so registration always uses the same single-action filter.
	 */
	private IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.onemovie.updateimageaction");
		}
		return intentFilter;
	}

	class UpdateImageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.onemovie.updateimageaction")) {
				String img_url = intent.getStringExtra("img_url");
				// A broadcast without an "id" extra keeps the current id; a missing "img_url"
				// extra sets the URL to null.
				curEmoticonId = intent.getIntExtra("id", curEmoticonId);
				defaultImageUrl = img_url;
				updateBigImageView();
			}
		}

	}

}
