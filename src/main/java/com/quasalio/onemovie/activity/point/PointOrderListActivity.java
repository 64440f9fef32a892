/*
 * Lists the user's points orders in a pull-to-refresh list, ten per page. initData, onRefresh and
 * onLoadMore each set the page query and LOADFLAG before calling loadOrderListData. When the reply
 * arrives, parseResponseData reads LOADFLAG to decide whether to replace the list (0 for the first
 * load, 1 for a refresh) or append to it (2 for load more). Each row shows the first goods item's
 * picture and name. Tapping a row with a non-empty id opens PointOrderInfoActivity with that id.
 */
package com.quasalio.onemovie.activity.point;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.OrderGoods;
import com.quasalio.onemovie.bean.Picture;
import com.quasalio.onemovie.bean.PointOrder;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分订单界面
 */
public class PointOrderListActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvTitle; //标题
	private PullToRefreshListView mPullRefreshListView; //下拉刷新的订单列表
	private ListView mLvContent; //订单列表
  /**
   * Built over mPointOrderList; after each successful reply, parseResponseData passes the list to
   * it through replaceAll.
   */
  private QuickAdapter<PointOrder> mPointOrderAdapter; //积分订单适配器
  private List<PointOrder> mPointOrderList; //积分订单列表 
  
	private ILoadingLayout startLabels; //下拉刷新
	private ILoadingLayout endLabels; //上拉刷新
	private DateFormat dateFormat; //日期格式化
	private String timeStr;
	/**
	 * Written just before each request and read in parseResponseData, so a reply is handled
	 * according to the mode of the latest request.
	 */
	private int LOADFLAG = 0; //加载方式：0 第一次加载，1 下拉刷新，2 上拉加载
  
  private String mStrParams; //需要加载的分页参数
  /**
   * Page of the last requested load; it starts at 1, is reset to 1 by onRefresh and is raised by
   * onLoadMore.
   */
  private int mPageInt = 1; //页码
  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SlidingLayout(this);
		setContentView(R.layout.activity_point_orderlist);
		initView();
		initData();
	}

	// -- 初始化方法
	/**
	 * 方法描述：初始化界面
	 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("我的订单");
		findViewById(R.id.rlBack).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list); //下拉刷新的订单列表
		// BOTH enables the pull-down header for refresh and the pull-up footer for load more; the
		// two label proxies below style each end separately.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); //设置上拉，下拉加载模式
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);// 初始化下拉标签
		startLabels.setPullLabel("下拉刷新..."); //刚下拉时，显示的提示
		startLabels.setRefreshingLabel("加载中..."); //刷新时
		startLabels.setReleaseLabel("放开以刷新..."); //下来达到一定距离时，显示的提示
		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);// 初始化上拉标签
		endLabels.setPullLabel("上拉刷新..."); 
		endLabels.setRefreshingLabel("正在加载更多..."); 
		endLabels.setReleaseLabel("放开以刷新..."); 
		// Passing null clears the footer's loading image.
		endLabels.setLoadingDrawable(null);
		mLvContent = mPullRefreshListView.getRefreshableView();
		// With both flags true, image loading pauses while the list scrolls and while it flings.
		mLvContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true)); //滑动时暂停图片加载
		// -- 下拉刷新，上拉加载事件处理
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onLoadMore();
			}
		});
		// -- 订单列表
		mPointOrderList = new ArrayList<PointOrder>();
		// -- 自定义列表适配器
	  mPointOrderAdapter = new QuickAdapter<PointOrder>(PointOrderListActivity.this, R.layout.item_list_point_order, mPointOrderList) {
			@Override
			protected void convert(BaseAdapterHelper helper, PointOrder orderitem) {
				setOrderListData(helper, orderitem); //订单项内容
			}
	  };
		mLvContent.setAdapter(mPointOrderAdapter);
		// -- 订单列表点击事件：点击进入相应的订单详情界面
		mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked order comes from the adapter through getItemAtPosition; an order
				// without an id shows a toast instead of opening the detail screen.
				PointOrder pointOrder = (PointOrder) parent.getItemAtPosition(position);
				if (pointOrder != null && !TextUtils.isEmpty(pointOrder.getId())) {
					Intent intent = new Intent(PointOrderListActivity.this, PointOrderInfoActivity.class);
					intent.putExtra("key_point_order_id", pointOrder.getId());
					startActivity(intent);
				} else {
					Toastor.showSingletonToast(getApplicationContext(), "此订单无法查看！");
				}
			}
		});
	}
	
	/**
	 * 方法描述：订单项内容
	 */
	private void setOrderListData(BaseAdapterHelper helper, PointOrder orderitem) {
		// The picture URL falls back to an empty string when the order has no goods or its first
		// goods item has no pictures; bg_default is passed as the default image.
		String strGoodUrl = (orderitem.getGoods().size() > 0 && orderitem.getGoods().get(0).getGoods().getPictures().size() > 0) ? orderitem.getGoods().get(0).getGoods().getPictures().get(0).getUrl() : "";
		String goodName = (orderitem.getGoods().size() > 0 && orderitem.getGoods().get(0) != null) ? orderitem.getGoods().get(0).getGoods().getName() : "";
		helper.setImageUrl(R.id.iv_good, strGoodUrl, R.drawable.bg_default);
		helper.setText(R.id.tv_good_name, goodName);
	}

	/**
	 * 方法描述：初始化列表数据
	 */
	private void initData() {
		// The first load asks for page 1 with ten orders; mPageInt already starts at 1.
		mStrParams = "?limit=10&page=1";
		LOADFLAG = 0;
		loadOrderListData(mStrParams);
	}
	
	/**
	 * 方法描述：加载订单列表数据
	 * @param params：获取订单数据的请求参数
	 */
	private void loadOrderListData(String params) {
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		// Appends the stored login token to the page query, for example
		// "?limit=10&page=2&remember_token=<token>".
		String strParams = params + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(Constant.Url.GET_ORDER_LIST + strParams, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// onRefreshComplete is called on both error and success, so the pull header or
				// footer leaves its refreshing state either way.
				mPullRefreshListView.onRefreshComplete();
				Toastor.showSingletonToast(getApplicationContext(), "网络错误");
			}
			@Override
			public void onResponse(String response) {
				mPullRefreshListView.onRefreshComplete();
				parseResponseData(response); //解析JSON结果
			}
		});
	}
	
	/**
	 * 方法描述：解析JSON数据
	 */
	private void parseResponseData(String dataStr) {
		try {
			JSONObject jsonObject = new JSONObject(dataStr);
			int status = jsonObject.getInt("status");
			String msg = jsonObject.getString("message");
			String data = jsonObject.getString("data");
			if (status == 200) {
				// getObjects turns the data array into orders; JSON errors above it fall through
				// to the catch, which shows a toast.
				List<PointOrder> newList = JsonUtil.getObjects(data, PointOrder.class);
				switch (LOADFLAG) {
					// Modes 0 and 1 replace the contents: the list and the adapter are both
					// cleared before the new page is added.
					case 0: //第一次加载
						mPointOrderList.clear(); //清空原有列表
						mPointOrderAdapter.clear(); //清空adapter内容
						mPointOrderList.addAll(newList); //新列表
						break;
					case 1: //下拉刷新
						mPointOrderList.clear();
						mPointOrderAdapter.clear();
						mPointOrderList.addAll(newList); //重新加载的列表
						break;
					case 2: //上拉加载
						// An empty page while loading more means there are no further orders; the
						// toast says so and the list keeps its rows.
						if (newList.size() > 0) {
							mPointOrderList.addAll(newList); //添加返回来的列表
						} else {
							Toastor.showSingletonToast(getApplicationContext(), "已加载全部订单");
						}
						break;
					default:
						break;
				}
				// Runs for every mode, handing mPointOrderList to the adapter after each 200
				// reply.
				mPointOrderAdapter.replaceAll(mPointOrderList); //更新adapter
			} else {
				// A non-200 status shows the server's message and leaves the list as it was, which
				// for a refresh is the list already emptied in onRefresh.
				Toastor.showSingletonToast(getApplicationContext(), msg);
			}
		} catch (JSONException e) {
			Toastor.showSingletonToast(getApplicationContext(), "JSON未知错误");
			e.printStackTrace();
		}
	}
	
	/**
	 * 方法描述：下拉刷新
	 */
	private void onRefresh() {
		// The list and the adapter are emptied before the request, so the old rows disappear while
		// the refresh is loading.
		mPointOrderList.clear();
		mPointOrderAdapter.clear();
		mPageInt = 1;
		mStrParams = "?limit=10&page=1";
		LOADFLAG = 1;
		loadOrderListData(mStrParams);
	}
	
	/**
	 * 方法描述：上拉加载
	 */
	private void onLoadMore() {
		// The page number rises before the request: starting from page 1, the first pull-up asks
		// for "?limit=10&page=2" and the next for page 3.
		mPageInt++;
		mStrParams = "?limit=10&page=" + mPageInt;
		LOADFLAG = 2;
		loadOrderListData(mStrParams);
	}
	
	// -- 点击事件方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlBack: //返回
				finish();
				break;
			default:
				break;
		}
	}

}
