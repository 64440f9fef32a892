/*
 * Shows a paged list of short videos in a pull-to-refresh list. Each page of ten is fetched with
 * the stored remember token and appended to shortVideoList by parseData. Pulling down resets to
 * page 1 and clears the list. Pulling up raises mPageInt and requests the next page, stepping it
 * back if that request fails. Each row can either start VideoActivity with the item's video URL or
 * fetch share details for the item's id and open a share dialog. Every outcome of a list request
 * ends with onRefreshComplete, so the list can be pulled again.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.FragmentInfo;
import com.quasalio.onemovie.utils.ShareDialog;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频
 */
public class VideoShortActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	// 提供对子View的存取、返回、刷新等方法。
	private ILoadingLayout startLabels;
	/**
	 * Labels for the pull-up footer, customised in initUI; startLabels only gets its last-updated
	 * text, set in onRefresh.
	 */
	private ILoadingLayout endLabels;
	private ListView mLvContent;
	/**
	 * Rows for every page loaded since the last pull-down; the adapter reads it directly, so
	 * changes must be followed by notifyDataSetChanged.
	 */
	ArrayList<FragmentInfo> shortVideoList = new ArrayList<FragmentInfo>();
	/**
	 * 1-based page number of the latest list request; onLoadMore raises it before requesting, and
	 * failures lower it again so the same page is retried.
	 */
	int mPageInt = 1;
	private ShortVideoAdapter shortVideoAdapter;
	private String rememberToken;
	private DateFormat dateFormat;
	/**
	 * Clock time of the last status-200 list response, shown as the last-updated label on the next
	 * pull-down; null until one arrives.
	 */
	private String timeStr;
	private String paramsStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_short);
		rememberToken = SPUtils.getString(getApplicationContext(),
				"remember_token");
		dateFormat = new DateFormat();
		paramsStr = "?limit=10&page=1"; 
		initData(paramsStr);
		initBar();
		initUI();
	}

	private void initData(String params) {
		// The token is appended after params, so params must start with "?"; e.g. page 2 gives
		// GET_SHORT_VIDEO_LIST + "?limit=10&page=2&remember_token=" + token.
		String url = Constant.Url.GET_SHORT_VIDEO_LIST+params+"&remember_token="
				+ rememberToken;
		HTTPUtils.getVolley(url, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(getApplicationContext(),
						"解析服务器数据失败~");
				// Page 1 is never lowered; a failed page 3 drops mPageInt to 2, so the next
				// pull-up asks for page 3 again.
				if (mPageInt > 1) {
					mPageInt--; // 这一页没有加载到，下次上拉再加载它
				}
				mPullRefreshListView.onRefreshComplete();   
			}

			@Override
			public void onResponse(String arg0) {
				parseData(arg0);
			}
		});

	}

	protected void parseData(String arg0) {
		try {
			JSONObject jsonObjectAll = new JSONObject(arg0);
			int status = jsonObjectAll.getInt("status");
			if (status == 200) {
				// "hh" is the 12-hour clock, so a load at 14:05:09 is stored as 02:05:09.
				timeStr = dateFormat.format("hh:mm:ss",
						new Date()).toString();
				JSONArray jsonArray = jsonObjectAll.getJSONArray("data");
				// An empty data array adds nothing and skips the adapter notification; the refresh
				// below still completes.
				if (jsonArray.length() > 0) {
					int length = jsonArray.length();
					// Every entry needs title, id, view_count, created_at, and nested thumb and
					// video objects with url; a missing key throws JSONException and jumps to the
					// catch.
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String title = jsonObject.getString("title");
						int id = jsonObject.getInt("id");
						int viewCount = jsonObject.getInt("view_count");
						String createdat = jsonObject.getString("created_at");
						JSONObject jsonObjectThumb = jsonObject
								.getJSONObject("thumb");
						String thumbUrl = jsonObjectThumb.getString("url");
						JSONObject jsonObjectVideo = jsonObject
								.getJSONObject("video");

						String videoUrl = jsonObjectVideo.getString("url");
						FragmentInfo fragmentInfo = new FragmentInfo();
						fragmentInfo.setTitle(title);
						fragmentInfo.setLooked(viewCount);
						fragmentInfo.setThumbUrl(thumbUrl);
						fragmentInfo.setVideoUrl(videoUrl);
						fragmentInfo.setId(id);
						fragmentInfo.setLastCreatTime(createdat);
						shortVideoList.add(fragmentInfo);
					}
					shortVideoAdapter.notifyDataSetChanged();
				}
			} else {
				Toastor.showSingletonToast(getApplicationContext(),
						"解析服务器数据失败~");
				// Same rollback as the network-error path, so a page with a non-200 status is
				// requested again on the next pull-up.
				if (mPageInt > 1) {
					mPageInt--;
				}
			}
			// 完成更新操作 非常重要
			mPullRefreshListView.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
			// Ends the pull animation even when the body is not valid JSON, so the list leaves its
			// refreshing state.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private void initUI() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_video_shrt_refresh_list);
		// (true, false) proxies only the header labels and (false, true) only the footer, so the
		// labels below change just the pull-up text.
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");
		// Passing null removes the footer's loading image, leaving only the text.
		endLabels.setLoadingDrawable(null);

		mLvContent = mPullRefreshListView.getRefreshableView();
		// 滑动选项卡加载图片,线程处理
		mLvContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefresh();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onLoadMore();
					}
				});
		shortVideoAdapter = new ShortVideoAdapter();
		mLvContent.setAdapter(shortVideoAdapter);
	}

	private void initBar() {
		this.findViewById(R.id.rlBack).setOnClickListener(this);

		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("有毒");
		tvTitle.setVisibility(View.VISIBLE);
	}

	private void onRefresh() {
		mPageInt = 1;
		// Shows the time of the previous successful load, since timeStr is only updated in
		// parseData.
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
		// Clearing before the request empties the screen at once, so a failed reload leaves the
		// list empty until the next pull.
		shortVideoList.clear();
		shortVideoAdapter.notifyDataSetChanged();
		 paramsStr= "?limit=10&page=1";
		initData(paramsStr);
	}

	protected void onLoadMore() {
		mPageInt++;
		// E.g. after two pages mPageInt becomes 3 and the query is "?limit=10&page=3".
		paramsStr = "?limit=10&page="+StringUtil.Int2String(mPageInt);
		initData(paramsStr);
	}
	/**
	 * Called from a row's share button, which the caller disables first; both callbacks re-enable
	 * imagShare so it can be tapped again whatever the outcome.
	 */
	public void getShareData(int id, final ImageView imagShare) {
		String url = Constant.Url.GET_SHORT_VIDEO + "?video_id="
				+ id+ "&remember_token="+ rememberToken;
		HTTPUtils.getVolley(url, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {	
				imagShare.setClickable(true);
			}

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObjectAll = new JSONObject(arg0);
					int status = jsonObjectAll.getInt("status");
					// Only a status-200 reply whose data has url, image, title, video and content
					// opens the dialog; any other status just re-enables the button.
					if (status == 200) {
						JSONObject jsonObject = jsonObjectAll
								.getJSONObject("data");
						String url = jsonObject.getString("url");
						String imageUrl = jsonObject.getString("image");
						String title = jsonObject.getString("title");
						String video = jsonObject.getString("video");
						String content = jsonObject.getString("content");

						ShareDialog sharedialog = new ShareDialog(
								VideoShortActivity.this, url, imageUrl, title,
								content, true, 3, "",video);
						sharedialog.showShare();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try/catch, so it also runs when parsing fails.
				imagShare.setClickable(true);	
			}
		});
	}  
	
	/**
	 * Rows are built from shortVideoList by position inside getView, not through getItem or
	 * getItemId.
	 */
	class ShortVideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shortVideoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VideoHolder holder;
			final FragmentInfo fragmentInfo = shortVideoList.get(position);
			// A recycled row reuses the child views cached in its VideoHolder tag instead of
			// looking them up again.
			if (convertView == null) {
				holder = new VideoHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.video_short_listview_item, null);
				holder.imagThumb = (ImageView) convertView
						.findViewById(R.id.imge_video_short_thumb);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_video_name);
				holder.tvLookedNum = (TextView) convertView
						.findViewById(R.id.tv_looked_num);
				holder.imagPlay = (ImageView) convertView
						.findViewById(R.id.image_video_play);
				holder.imagShare = (ImageView) convertView
						.findViewById(R.id.image_video_short_share);
				convertView.setTag(holder);
			} else {
				holder = (VideoHolder) convertView.getTag();
			}
			holder.tvName.setText(fragmentInfo.getTitle());
			holder.tvLookedNum.setText(String.valueOf(fragmentInfo.getLooked()));
			UILUtils.displayImage(fragmentInfo.getThumbUrl(), holder.imagThumb,
					R.drawable.bg_default);
			// Listeners are set on every bind because a recycled row may now show a different item
			// and must capture this position's fragmentInfo.
			holder.imagPlay.setOnClickListener(new View.OnClickListener() {   
				@Override
				public void onClick(View v) {
					// isEmpty treats null and "" alike, so an item without a video URL shows a
					// toast instead of opening the player.
					if(!TextUtils.isEmpty(fragmentInfo.getVideoUrl())){	  			
						Intent intent = new Intent();
						intent.setClass(VideoShortActivity.this,
								VideoActivity.class);
						intent.putExtra("videoPath", fragmentInfo.getVideoUrl());
						startActivity(intent);
					}else {
	    				Toast.makeText(getApplicationContext(), "该电影己下架，请选择其它的视频 ", Toast.LENGTH_SHORT).show();
	    				}
				}
			});
			holder.imagShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {						
					// Disabled until getShareData's callback re-enables it, so repeated taps don't
					// start parallel share requests.
					holder.imagShare.setClickable(false);
					int id = fragmentInfo.getId();
					getShareData(id,holder.imagShare);
				}
			});
			return convertView;
		}

		class VideoHolder {
			ImageView imagThumb;
			TextView tvName;
			TextView tvLookedNum;
			ImageView imagPlay;
			ImageView imagShare;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back area is handled here; tapping it closes the activity.
		switch (v.getId()) {
		case R.id.rlBack:
			finish();
			break;

		}
	}
}
