/*
 * Shows a ranked, paged list of short videos fetched as JSON, with pull-down to reload the first
 * page and pull-up to fetch the next one. onCreate wires the views, builds the adapter, then sends
 * the first request. Every request goes through doLoadVideoData, whose callback hands the body to
 * parseVideoDatas. mPageInt and LOADFLAG must be set before each request, because the asynchronous
 * callback reads them to decide whether to replace or append rows and whether to roll the page
 * counter back. Tapping a row opens SegmentInfoActivity with that row's id.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.VideoData;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.NetWorkUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.TimeUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.glide.GlideImageHelp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: SegmentOrderActivity.java
 * @Description: 视频片段
 */
public class SegmentOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * Last page number requested; starts at 1 and is raised before each pull-up request, so the
	 * first pull-up asks for page 2.
	 */
	private int mPageInt = 1;
	/**
	 * Clock time of the latest server response, shown as the pull-down header's last-updated text
	 * on the next refresh.
	 */
	private String timeStr;
	private List<VideoData> mVideoDataList = null;// 数据列表
	private QuickAdapter<VideoData> mVideoDataAdapter = null;

	private RelativeLayout rlTitle;
	private RelativeLayout mRlBack;// 返回键
	private TextView mTvTitle;
	private RelativeLayout mRLloading;
	private View mError;
	private ViewStub mStubError;
	private ILoadingLayout startLabels, endLabels;

	// 数据分页显示
	private String paramsStr = "";
	private int LOADFLAG = 0; // 加载标记 0 为加载 1 为刷新 2 为加载更多

	private DateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_segment);
		// initView must run before initData, because initData attaches the adapter and click
		// listener to mListView, which initView assigns.
		initView();
		initData();

		// 加载数据
		LOADFLAG = 0;
		// Asks for the first page of ten items ranked by share; the leading "?" matters because
		// doLoadVideoData appends the token with "&".
		paramsStr = "?limit=10&page=1&rank=share";
		doLoadVideoData(paramsStr);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initData() {
		mVideoDataList = new ArrayList<VideoData>();
		dateFormat = new DateFormat();
		mVideoDataAdapter = new QuickAdapter<VideoData>(mContext,
				R.layout.listitem_segment, mVideoDataList) {

			@Override
			protected void convert(BaseAdapterHelper helper, VideoData item) {

				ImageView iv_segment = helper.getView(R.id.iv_segment);
				// With no thumbnail the URL stays empty; otherwise non-GIF images get fixed width
				// and height parameters appended, while GIF URLs are left as returned.
				String url = (item.getThumb() != null ? item.getThumb().getUrl()
						: "");
				if (item.getThumb() != null) {
					if (!(item.getThumb().getStorage().getMime()
							.contains("gif"))) {
						url = url + "&width=426&height=209";
					}
				}
				GlideImageHelp.getInstance().display(SegmentOrderActivity.this, url, iv_segment);

				helper.getView(R.id.tv_intro).setSelected(true);// 设置选择属性为true(使字幕框具有滚动播发属性)
				helper.setText(R.id.tv_intro, item.getTitle());

				// Builds the caption as "type / duration", dropping the type part when it is empty
				// and the duration when the video has no storage data; a type with no video
				// storage shows just the type followed by " / ".
				StringBuffer typeTimeSb = new StringBuffer();
				if (item != null) {

					if (!TextUtils.isEmpty(item.getType())) {
						typeTimeSb.append(item.getType());
						typeTimeSb.append(" / ");
					}

					if (item.getVideo() != null
							&& item.getVideo().getStorage() != null) {
						String mins = TimeUtil.getMin(item.getVideo()
								.getStorage().getSeconds());
						typeTimeSb.append(mins);
					}

					helper.setText(R.id.tv_duration, typeTimeSb.toString());
				}

			}
		};

		mListView.setAdapter(mVideoDataAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoData videoData = (VideoData) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext, SegmentInfoActivity.class);
				// The id is passed as a string extra under "type_id".
				intent.putExtra("type_id", videoData.getId() + "");
				startActivity(intent);
			}
		});
	}

	private void initView() {
		rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
		rlTitle.setVisibility(View.VISIBLE);
		mRlBack = (RelativeLayout) findViewById(R.id.rlBack);
		mRlBack.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("短片排行榜");

		// 全屏加载进度条
		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		// 全屏加载错误展示布局
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);

		// 首次加载视频数据显示进度条
		showLoadingLayout();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the header for pull-down and the footer for pull-up, which the listener
		// below routes to onRefresh and onLoadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("加载中...");
		startLabels.setReleaseLabel("放开以刷新...");

		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");
		// The footer shows its labels with no loading drawable.
		endLabels.setLoadingDrawable(null);

		mListView = mPullRefreshListView.getRefreshableView();

		// Pauses Universal Image Loader tasks while the list is scrolled or flung and resumes them
		// when it stops.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onLoadMore();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 拼装好查询条件
	 * 
	 * @param params
	 */
	private void doLoadVideoData(String params) {
		// The stored login token is appended to every list request, so the params passed in must
		// already open the query string with "?".
		String remember_token = SPUtils
				.getString(getApplicationContext(), "remember_token");
		HTTPUtils.getVolley(Constant.Url.FRAGMENT_VIDEO_LIST
				+ params + "&remember_token=" + remember_token,

		new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (!NetWorkUtil.isNetworkConnected(mContext)) {
					Toastor.showToast(mContext, "网络已断开");
				} else {
					Toastor.showToast(mContext, "网络请求出错：");
					LogUtil.error("doLoadVideoData：" + arg0.getMessage());
				}

				// A failed pull-up rolls the counter back: if page 3 fails, mPageInt returns to 2
				// and the next pull-up asks for page 3 again.
				if (LOADFLAG == 2) {
					mPageInt -= 1; // 这一页没有加载到，下次上拉再加载它
				}
				showLoadErrorLayout();
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onResponse(String arg0) {
				// The header or footer spinner is closed before parsing, as the error path also
				// does, so it never stays spinning after a reply.
				mPullRefreshListView.onRefreshComplete();

				// 解析json数据
				parseVideoDatas(arg0);

			}
		});
	}

	/**
	 * 解析视频列表数据
	 * 
	 * @param arg0
	 */
	private void parseVideoDatas(String arg0) {
		// 更新头部刷新时间
		timeStr = dateFormat.format("hh:mm:ss", new Date()).toString();

		// Expects an object with an integer "status", a "message" and a "data" value that JsonUtil
		// turns into VideoData objects; a missing key or malformed body throws JSONException,
		// which is only printed, so neither the success nor the error layout is shown.
		try {
			JSONObject jsonObject = new JSONObject(arg0);
			int status = jsonObject.getInt("status");
			jsonObject.getString("message");
			String dataStr = jsonObject.getString("data");
			if (status == 200) {
				List<VideoData> videoList = JsonUtil.getObjects(dataStr, VideoData.class);

				// Initial load and refresh replace the rows only when the response has items; an
				// empty response leaves the current rows, which onRefresh has already cleared, and
				// shows a toast. Load more appends non-empty pages.
				switch (LOADFLAG) {
				case 0:
				case 1:
					if (videoList.size() == 0) {
						Toastor.showToast(mContext, "没有最新片段");
					} else {
						mVideoDataList.clear();
					}
					mVideoDataList.addAll(videoList);
					break;
				case 2:
					if (videoList.size() == 0) {
						Toastor.showToast(mContext, "没有更多片段了~");
					} else {
						mVideoDataList.addAll(videoList);
					}
					break;

				default:
					break;
				}

				// The adapter gets the whole accumulated list each time, so its rows mirror
				// mVideoDataList.
				mVideoDataAdapter.replaceAll(mVideoDataList);
				showLoadSuccessLayout();
			} else {
				// A non-200 status is handled like a network failure: the pull-up page is rolled
				// back and the error layout shown.
				if (LOADFLAG == 2) {
					mPageInt -= 1;
				}
				showLoadErrorLayout();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新数据
	 */
	public void onRefresh() {
		// Refresh always requests page 1 and resets the counter so the next pull-up asks for page
		// 2; the old rows are cleared before the reply arrives.
		mPageInt = 1;
		// The label shows the time of the previous response, not this one, because timeStr changes
		// only when the new reply is parsed.
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
		mVideoDataList.clear();
		mVideoDataList.removeAll(mVideoDataList);
		paramsStr = "?limit=10&page=1&rank=share";
		LOADFLAG = 1;
		doLoadVideoData(paramsStr);

	}

	/**
	 * 上拉加载更多
	 */
	public void onLoadMore() {
		// The counter is raised before building the query; both error paths undo this step.
		mPageInt += 1;

		paramsStr = "?limit=10&rank=share&page=" + StringUtil.Int2String(mPageInt);
		LOADFLAG = 2;
		doLoadVideoData(paramsStr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the row data and the Universal Image Loader memory cache when the screen is
		// destroyed.
		mVideoDataList.clear();
		mVideoDataAdapter.clear();

		UILUtils.clearMemoryCache();
	}
}
