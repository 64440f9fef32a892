/*
 * Shows the current user's visitors as an avatar grid inside a pull-to-refresh view and opens a
 * visitor's profile on tap. onCreateView inflates the root once, and onActivityCreated then calls
 * init to bind the views and create the lists, attaches the adapter and starts the first request.
 * loadListData fetches the list with Volley and parses the JSON reply. LOADFLAG decides how new
 * visitors merge into visitorDataList. The show*Layout methods switch between the loading overlay,
 * the grid and a lazily inflated error view whose retry button repeats the request.
 */
package com.quasalio.onemovie.fragment;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.PersonalActivity;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Visitor;
import com.quasalio.onemovie.bean.VisitorData;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.NetWorkUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面中 访客Fragment
 */

public class VisitorFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private MyApplication mApplication;
	private PullToRefreshGridView mPullRefreshGridView;
	private View visitorView;
	private GridView mGvContent;
	private int startPositionInt = 1;
	private List<Visitor> visitorDataList = null;
	private List<Visitor> cacheList = null;
	private QuickAdapter<Visitor> visitorDataAdapter = null;
	private String paramsStr = "";
	/**
	 * Only addMoreData changes this, setting it to 1; nothing here sets it to 2, so responses
	 * normally take the initial-load branch.
	 */
	private int LOADFLAG = 0;// 0为初始加载,1为上啦加载更多,2为重新载入最新数据
	private RelativeLayout mRLloading;// 加载中布局
	private ViewStub mStubError;// 加载错误布局
	private View mError;// 加载错误
	private ILoadingLayout endLabels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		// The inflated root is kept in a field and returned again when the view is recreated;
		// onDestroyView detaches it from its old parent so it can be attached again.
		if (visitorView == null) {
			visitorView = inflater
							.inflate(R.layout.pager_item_user, container, false);
		}
		if (mApplication == null) {
			mApplication = (MyApplication) getActivity().getApplication();
		}
		
		return visitorView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The warning does not stop the request below; a failed request still ends in the error
		// layout.
		if(!NetWorkUtils.isConnected(getActivity())){
			Toastor.showSingletonToast(getActivity(), "网络有点问题哦~");
		}
		// Must run before the adapter is built, because init creates visitorDataList and finds
		// mGvContent.
		init();
		visitorDataAdapter = new QuickAdapter<Visitor>(getActivity(),
						R.layout.griditem_user_img, visitorDataList) {
			@Override
			protected void convert(BaseAdapterHelper helper, Visitor item) {

				// The size suffix begins with "&", so it only forms a valid query when the avatar
				// URL already has one. A null avatar gives an empty URL, which shows the default
				// face drawable.
				helper.setImageUrl(R.id.imageViewUser,
								item.getAvatar() != null ? item
								.getAvatar().getUrl()
								+ "&width=200&height=200"
												: "",
								R.drawable.bg_default_solid_face);
			}
		};
		mGvContent.setAdapter(visitorDataAdapter);
		mGvContent.setOnItemClickListener(this);
		// For a user id of 42 this gives "?user_id=42"; loadListData then appends the
		// remember_token parameter.
		paramsStr = "?user_id="
						+ StringUtil.Int2String(MyApplication
						.getUserInfo().getId());
		showLoadingLayout();
		loadListData(paramsStr);
	}

	// 初始化所有控件及控件的设置
	private void init() {
		mRLloading = (RelativeLayout) visitorView.findViewById(R.id.rlLoading);// 加载loading
		mStubError = (ViewStub) visitorView.findViewById(R.id.rlLoadError);// 加载错误

		mPullRefreshGridView = (PullToRefreshGridView) visitorView
						.findViewById(R.id.pull_refresh_grid);
		mGvContent = mPullRefreshGridView.getRefreshableView();
		// Only pull-up is enabled, so the empty onPullDownToRefresh below is never triggered from
		// the UI.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新...");// 上拉达到一定距离时，显示的提示
		mGvContent
						.setOnScrollListener(new PauseOnScrollListener(ImageLoader
										.getInstance(), true, true));
		mPullRefreshGridView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

							@Override
							public void onPullDownToRefresh(
											PullToRefreshBase<GridView> refreshView) {
							}

							@Override
							public void onPullUpToRefresh(
											PullToRefreshBase<GridView> refreshView) {
								// Pull-up fetches nothing; it only warns when exactly 20 visitors
								// are shown, then ends the refresh animation so the footer does
								// not stay stuck.
								if (visitorDataList.size() == 20) {
									Toastor
													.showSingletonToast(
																	getActivity()
																					.getApplicationContext(),
																	"访客最多查看20条数据~");
								}
								mPullRefreshGridView.onRefreshComplete();
							}
						});

		// The lists are rebuilt on each onActivityCreated, after onDestroyView has cleared the old
		// ones.
		visitorDataList = new ArrayList<Visitor>();
		cacheList = new ArrayList<Visitor>();
	}

	// 加载网络数据
	private void loadListData(String params) {
		// The token saved in SharedPreferences authenticates the request as a query parameter.
		String remember_token = SPUtils.getString(getActivity()
						.getApplicationContext(), "remember_token");
		HTTPUtils
						.getVolley(Constant.Url.GETVISITORSLIST
										+ params + "&remember_token="
										+ remember_token,
										new VolleyListener() {

											@Override
											public void onErrorResponse(
															VolleyError error) {
												// The callback can arrive after the fragment is
												// detached; without this check getActivity() below
												// would be null.
												if (getActivity() == null) return;
												showLoadErrorLayout();
												Toastor
																.showSingletonToast(
																				getActivity()
																								.getApplicationContext(),
																				"网络错误");
												mPullRefreshGridView
																.onRefreshComplete();
											}

											@Override
											public void onResponse(String response) {
												if (getActivity() == null) return;
												try {
													JSONObject jsonObject = new JSONObject(
																	response);
													int status = jsonObject
																	.getInt("status");
													// getString throws JSONException when "data" or,
													// later, "message" is missing, so such replies land
													// in the parse-failure branch.
													String data = jsonObject
																	.getString("data");
													if (status == 200) {
														VisitorData visitorData = JsonUtil
																		.getObject(
																						data,
																						VisitorData.class);

														if (visitorData
																		.getVisitors() != null
																		&& visitorData
																						.getVisitors()
																						.size() > 0) {
															// Every branch appends and none clears, so a second
															// successful load adds its visitors after the ones
															// already shown.
															switch (LOADFLAG) {
															// 初始加载
															case 0:
																visitorDataList
																				.addAll(visitorData
																								.getVisitors());
																break;
															// 加载更多
															case 1:
																visitorDataList
																				.addAll(visitorData
																								.getVisitors());
																break;
															// 下拉刷新
															case 2:
																visitorDataList
																				.addAll(visitorData
																								.getVisitors());
																visitorDataList
																				.addAll(cacheList);
																break;
															}
															// From here on cacheList is the same list object as
															// visitorDataList, so size checks on cacheList
															// follow the displayed list.
															cacheList = visitorDataList;
															visitorDataAdapter.replaceAll(visitorDataList);
														} else {
															// An empty or null visitor list still counts as
															// success; only a load-more request tells the user
															// there is nothing more.
															if (LOADFLAG == 1) {
																Toastor
																				.showSingletonToast(
																								getActivity()
																												.getApplicationContext(),
																								"没有更多访客了");
															}
														
														}
														// Runs after any 200 reply, including one with no
														// visitors, so the grid is shown even when it is
														// empty.
														showLoadSuccessLayout();
													} else {
														// A non-200 status shows the error view and the
														// server's own "message" text.
														showLoadErrorLayout();
														Toastor.showSingletonToast(getActivity()
																.getApplicationContext(), jsonObject.getString("message"));
													}
													mPullRefreshGridView
																	.onRefreshComplete();
												} catch (JSONException e) {
													showLoadErrorLayout();
													Toastor
																	.showSingletonToast(
																					getActivity()
																									.getApplicationContext(),
																					"解析服务器数据失败~");
													mPullRefreshGridView
																	.onRefreshComplete();
												}
												mPullRefreshGridView
																.onRefreshComplete();
											}
										});

	}

	// 上拉加载更多
	private void addMoreData() {
		// With at least one cached visitor, the id of the visitor at index cacheList.size() - 1
		// becomes startPositionInt, and flag 1 makes the response append.
		if (cacheList.size() > 0) {
			startPositionInt = visitorDataList.get(cacheList.size() - 1)
							.getId();
			paramsStr = "";
			LOADFLAG = 1;
			loadListData(paramsStr);
		}

	}

	// 当View被销毁时 销毁缓存数据
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Freeing image memory and emptying the lists and adapter keeps the retained root view
		// from holding stale data until it is rebuilt.
		UILUtils.clearMemoryCache();
		visitorDataList.clear();
		cacheList.clear();
		visitorDataAdapter.clear();
		ViewGroup parent = (ViewGroup) visitorView.getParent();
		// Detaching the cached root lets onCreateView return it again without it still being
		// attached to the old container.
		parent.removeView(visitorView);
	}

	// GridView中的Item点击后调用的方法
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Visitor item = (Visitor) parent.getItemAtPosition(position);
		int userId = item.getId();
		Intent intent = new Intent(getActivity(), PersonalActivity.class);
		// PersonalActivity receives the visitor's id as a string under the "userId" extra.
		intent.putExtra("userId", StringUtil.Int2String(userId));
		startActivity(intent);

	}

	// 加载成功
	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		// isShown is checked before changing visibility, so repeated calls do not touch views that
		// are already in the right state.
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}

	}

	// 加载中
	@Override
	public void showLoadingLayout() {
		super.showLoadingLayout();
		if (!mRLloading.isShown()) {
			mRLloading.setVisibility(View.VISIBLE);
		}
		if (mError != null) {

			mError.setVisibility(View.GONE);
		}

	}

	// 加载错误
	@Override
	public void showLoadErrorLayout() {
		super.showLoadErrorLayout();
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		// 只会创建一次
		if (mError == null) {
			// A ViewStub can be inflated only once, so the result is kept in mError; later errors
			// just make it visible again.
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError
							.findViewById(R.id.imgLoadError);
			// 重新加载
			imgLoadingError.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The fast-click guard stops a double tap from firing two overlapping
					// requests.
					if (!PreventDoubleClickUtil.isFastClick()) {
						showLoadingLayout();
						// The query is rebuilt from the current user, because addMoreData may have
						// set paramsStr to an empty string.
						paramsStr = "?user_id="
										+ StringUtil
														.Int2String(MyApplication
																		.getUserInfo().getId());
						loadListData(paramsStr);
					}
				}
			});

		} else {
			mError.setVisibility(View.VISIBLE);
		}

	}

}
