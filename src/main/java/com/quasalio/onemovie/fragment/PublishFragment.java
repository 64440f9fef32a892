/*
 * Shows the signed-in user's own threads in a grid that loads more on pull-up, fetching 12 per
 * page from the thread-list URL with the stored remember_token. On the first load, cell 0 is a
 * synthetic entry with a fixed image; tapping it opens PublishedActivity, and tapping any other
 * cell opens ThreadInfoActivity for that thread. LOADFLAG and mPageInt are set before each
 * loadListData call and read by its response handler, which appends the page, shows the matching
 * toast and switches between the loading, error and content layouts. A broadcast or the retry
 * button resets both to page 1, and onResume drops the last opened thread when
 * MyApplication.isUpdateThreadList is set.
 */
package com.quasalio.onemovie.fragment;


import com.quasalio.onemovie.constant.Constant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quasalio.onemovie.activity.PublishedActivity;
import com.quasalio.onemovie.activity.ThreadInfoActivity;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Picture;
import com.quasalio.onemovie.bean.ThreadData;
import com.quasalio.onemovie.utils.Bimp;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Last requested page; addMoreData raises it before asking, and failed page-2 requests lower
	 * it again so the next pull-up asks for the same page.
	 */
	private int mPageInt = 1;
	private GridView mGridView;
	private List<ThreadData> threadDataList = null;
	private QuickAdapter<ThreadData> threadDataAdapter = null;
	private PullToRefreshGridView mPullRefreshGridView;
	private String paramsStr= "" ;
	private int LOADFLAG = 0;  //0表示首次加载，1表示下拉刷新，2表示上拉加载
    private ILoadingLayout endLabels;
	/**
	 * Id of the thread last opened from the grid; onResume removes entries with this id once the
	 * global update flag is set.
	 */
	private int deleteId = 0;
	private RefreshThreadReceiver receiver = null;
	private View publishView;

	private RelativeLayout mRLloading;
	private ViewStub mStubError;
	private View mError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; onDestroyView detaches it from its
		// parent so it can be returned to a new container here.
		if(publishView==null){
			publishView = inflater.inflate(R.layout.pager_item_user, container, false);
		}
	    return publishView;
	  }

	@Override
	public void onResume() {
		super.onResume();
		// The flag is global and cleared right after pruning, so the removal runs once per time it
		// is set.
		if (MyApplication.isUpdateThreadList){
			Iterator<ThreadData> objectIterator = threadDataList.iterator();
			while (objectIterator.hasNext()) {
				ThreadData threadData = objectIterator.next();
				if (deleteId == threadData.getId()){
					objectIterator.remove();
				}
			}
			threadDataAdapter.replaceAll(threadDataList);
			MyApplication.isUpdateThreadList = false ;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only warns; the first page is still requested below.
		if(!NetWorkUtils.isConnected(getActivity())){
			Toastor.showSingletonToast(getActivity(), "网络有点问题哦~");
		}

		// init must run first: it creates threadDataList, which the adapter is built on, and
		// mGridView, which receives the adapter.
		init();
		threadDataAdapter = new QuickAdapter<ThreadData>(getActivity(),R.layout.griditem_user_img,threadDataList) {
			@Override
			protected void convert(BaseAdapterHelper helper, ThreadData item) {
				// Grid cells are recycled, so the placeholder is set first to keep a previous
				// item's picture from showing while the new one loads.
				helper.setImageResource(R.id.imageViewUser, R.drawable.bg_default);
				if(item.getPictures()!=null){
					// Only the first picture is shown, sized by appending query parameters, e.g.
					// url + "&width=250&height=250".
					helper.setImageUrl(R.id.imageViewUser, item.getPictures().get(0).getUrl()+"&width="+StringUtil.Int2String(250)+"&height="+StringUtil.Int2String(250),R.drawable.bg_default);
					helper.setVisible(R.id.imageViewUser,true);
					helper.setVisible(R.id.tvContentNoPic,false);
				}else{
					helper.setImageResource(R.id.imageViewUser, R.drawable.bg_default);
					helper.setVisible(R.id.imageViewUser,false);
					helper.setVisible(R.id.tvContentNoPic,true);
					helper.setText(R.id.tvContentNoPic,item.getContent());
				}
			}
		};
		mGridView.setAdapter(threadDataAdapter);
		mGridView.setOnItemClickListener(this);
		LOADFLAG = 0;
		paramsStr = "?type=me&limit=12&page=1";
		showLoadingLayout();
		loadListData(paramsStr);
	}
	
	private void init() {
		mRLloading = (RelativeLayout) publishView.findViewById(R.id.rlLoading);
		mStubError = (ViewStub) publishView.findViewById(R.id.rlLoadError);

		mPullRefreshGridView = (PullToRefreshGridView) publishView.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		// Only pull-up is enabled, which is why onPullDownToRefresh is empty.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");

		// Pauses image loading both while scrolling and while flinging.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				addMoreData();
			}
		});

		threadDataList = new ArrayList<ThreadData>();
		receiver = new RefreshThreadReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action checked in RefreshThreadReceiver; unregistered in onDestroyView.
		filter.addAction("com.mw.onemovie.publishthread");
		getActivity().registerReceiver(receiver, filter);
	}

	private void loadListData(final String params) {
		String remember_token = SPUtils.getString(getActivity().getApplicationContext(), "remember_token");
		// The caller's params supply the query string; the token is appended as one more
		// parameter.
		String url = Constant.Url.THREAD_GET_THREADLISTURL+params+"&remember_token="+remember_token;

		HTTPUtils.getVolley(url, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The fragment may be detached when the response arrives, so UI work is skipped.
				if (getActivity() == null) return;
				// E.g. a failed request for page 3 sets mPageInt back to 2, so the next pull-up
				// asks for page 3 again.
				if (LOADFLAG == 2) mPageInt--;
				showLoadErrorLayout();
				Toastor.showSingletonToast(getActivity().getApplicationContext(), "获取服务器数据失败~");
				mPullRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				if (getActivity() == null) return;
				mPullRefreshGridView.onRefreshComplete();
				JSONObject jsonObject = null;
				int status = 0;
				String data = "";
				try {
					jsonObject = new JSONObject(response);
					status = jsonObject.getInt("status");
					jsonObject.getString("message");
					data = jsonObject.getString("data");
					// Only status 200 is treated as success; any other status shows the server's
					// message and the error layout.
					if(status==200){
						List<ThreadData> response_ThreadData;
						response_ThreadData = JsonUtil.getObjects(data, ThreadData.class);
						//首次加载时在首位放入发布入口项
						if (LOADFLAG==0){
							ThreadData threadData = new ThreadData();
							Picture picture = new Picture();
							picture.setUrl(Constant.Url.PUBLISH_THREAD_IMG);
							List<Picture> pictures = new ArrayList<>();
							pictures.add(picture);
							threadData.setPictures(pictures);
							// Clearing before inserting keeps the entry at index 0 exactly once,
							// which onItemClick relies on.
							threadDataList.clear();
							threadDataList.add(0, threadData);
						}
						// Every load mode appends the page; an empty page instead gives a toast
						// chosen by LOADFLAG.
						if(response_ThreadData.size()>0){
							switch (LOADFLAG) {
								case 0:
									threadDataList.addAll(response_ThreadData);
									break;
								case 1:
									threadDataList.addAll(response_ThreadData);
									break;
								case 2:
									threadDataList.addAll(response_ThreadData);
									break;
							}
						}else{
							if(LOADFLAG==0){
								showLoadSuccessLayout();
							}else if(LOADFLAG==1){
								Toastor.showSingletonToast(getActivity().getApplicationContext(), "已经是最新数据咯~");
							}else if(LOADFLAG==2){
								Toastor.showSingletonToast(getActivity().getApplicationContext(), "没有更多内容咯~");
							}
						}
						// Runs on empty pages too, so the entry added above still appears when the
						// user has no threads.
						threadDataAdapter.replaceAll(threadDataList);
						showLoadSuccessLayout();
					}else{
						if (LOADFLAG == 2) mPageInt--;
						showLoadErrorLayout();
						Toastor.showSingletonToast(getActivity().getApplicationContext(), jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					showLoadErrorLayout();
					Toastor.showSingletonToast(getActivity(), "解析服务器数据失败~");
					mPullRefreshGridView.onRefreshComplete();
				}
				mPullRefreshGridView.onRefreshComplete();
			}
		});
	}

	private void addMoreData() {
		// E.g. mPageInt 1 becomes 2 and the request asks for page=2.
		mPageInt++;
		paramsStr = "?type=me&limit=12&page="+StringUtil.Int2String(mPageInt);
		LOADFLAG = 2;
		loadListData(paramsStr);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//清理内存缓存
		UILUtils.clearMemoryCache();
		threadDataList.removeAll(threadDataList);
		threadDataAdapter.replaceAll(threadDataList);
		threadDataList.clear();
		threadDataAdapter.clear();
		// Detaching lets onCreateView return the same view later without it already having a
		// parent.
		ViewGroup parent = (ViewGroup) publishView.getParent();
		parent.removeView(publishView);
		// Pairs with the registration in init.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the entry inserted on the first load, not a real thread.
		if(position==0){
			// Sets the static Bimp fields before PublishedActivity opens.
			Bimp.max = 0;
			Bimp.act_bool = true;
			Bimp.LENGTH = 4;
			startActivity(new Intent(getActivity(), PublishedActivity.class));
		}else{
			ThreadData threadData = (ThreadData) parent.getItemAtPosition(position);
			int threadId = threadData.getId();
			// Remembered so onResume can remove this thread if the detail screen sets
			// MyApplication.isUpdateThreadList.
			deleteId = threadId;
			Intent intent = new Intent(getActivity(), ThreadInfoActivity.class);
			intent.putExtra("threadId", threadId);
			intent.putExtra("from", "PublishFragment");
			startActivityForResult(intent, Constant.Code.REQUEST_DEL_THREAD);
		}
	}

	/**
	 * On the publish action, empties the grid and repeats the first load from page 1, which also
	 * re-adds the entry at index 0.
	 */
	class RefreshThreadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.mw.onemovie.publishthread")){
				threadDataList.removeAll(threadDataList);
				threadDataAdapter.replaceAll(threadDataList);
				threadDataList.clear();
				threadDataAdapter.clear();
				LOADFLAG = 0;
				mPageInt = 1;
				paramsStr = "?type=me&limit=12&page=1";
				showLoadingLayout();
				loadListData(paramsStr);
			}

		}
	}

	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		// Visibility is only changed when it differs from the target state.
		if(mRLloading.isShown()){
			mRLloading.setVisibility(View.GONE);
		}
		if(mError!=null){
			mError.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLoadingLayout() {
		super.showLoadingLayout();
		if(!mRLloading.isShown()){
			mRLloading.setVisibility(View.VISIBLE);
		}
		if(mError!=null){
			mError.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLoadErrorLayout() {
		super.showLoadErrorLayout();
		if(mRLloading.isShown()){
			mRLloading.setVisibility(View.GONE);
		}
		// The error layout comes from a ViewStub that can inflate only once, so it is inflated on
		// the first error and only shown again after that.
		if(mError==null){
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);
			imgLoadingError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rapid repeat taps are ignored; a retry starts over at page 1 as a first
					// load.
					if (!PreventDoubleClickUtil.isFastClick()) {
						showLoadingLayout();
						LOADFLAG = 0;
						mPageInt = 1;
						paramsStr = "?type=me&limit=12&page=1";
						loadListData(paramsStr);
					}
				}
			});
		}else{
			mError.setVisibility(View.VISIBLE);
		}
	}

}
