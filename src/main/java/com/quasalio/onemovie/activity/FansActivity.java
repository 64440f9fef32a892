/*
 * Shows the signed-in user's fans in a pull-to-refresh list, fetched page by page from the server
 * with the stored remember_token. A pull-down resets the list to page 1, and a pull-up requests
 * the next page. mPageInt and LOADFLAG are shared between these triggers and the response
 * callback, which appends rows to mFansList and rebinds the adapter. Typing in the search box
 * filters and sorts that list. Tapping a not-yet-followed fan's icon posts a follow request. A
 * broadcast receiver flips the relationship flag on matching rows when a follow or unfollow
 * broadcast arrives, including the one this screen sends itself.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.easeui.domain.EaseUser;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.bean.Member;
import com.quasalio.onemovie.bean.PYUserInfo;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.HanziToPinyin;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.PinYinComparator;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.ClearEditText;
import com.quasalio.onemovie.view.SideBar;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝界面
 *
 */
public class FansActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Page to request next; it starts at 1, is reset to 1 by a pull-down, is raised by 1 on each
	 * pull-up, and is lowered again when that page fails.
	 */
	private int mPageInt = 1;
	private PinYinComparator pinYinComparator = new PinYinComparator();
	/**
	 * Fan rows accumulated across all loaded pages; the adapter is refilled from this list and the
	 * search filter reads it.
	 */
	private ArrayList<PYUserInfo> mFansList = new ArrayList<>();
	private QuickAdapter<PYUserInfo> mAdapter;
	private ILoadingLayout startLabels;
	private ILoadingLayout endLabels;
	private ListView mListView;
	private DateFormat dateFormat;
	private View mLoadingView;
	private TextView mLoadTv;
	/**
	 * Clock time of the last successful response, shown as the last-updated label on the next
	 * pull-down.
	 */
	private String timeStr;

	/**
	 * What started the current load: 0 is the first load from onCreate, 1 a pull-down, 2 a
	 * pull-up. The response callback uses it to pick the empty-list toast and to decide whether to
	 * roll back mPageInt.
	 */
	private int LOADFLAG = 0;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		new SlidingLayout(this);

		//注册广播
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mw.onemovie.cancle_focususer");
		intentFilter.addAction("com.mw.onemovie.successed_focususer");
		// Registered for the activity's lifetime and released in onDestroy, so relationship
		// changes made elsewhere, or by focusUser here, update the rows on screen.
		registerReceiver(receiver,intentFilter);

		initView();
		mPageInt = 1;
		LOADFLAG = 0;
		loadFans(mPageInt);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 接口获取粉丝列表
	 */
	private void loadFans(int page) {

		String remember_token = SPUtils.getString(
				getApplicationContext(), "remember_token");
		// The page number and token go in the query string of a GET request; both callbacks touch
		// this activity's views.
		HTTPUtils.getVolley(Constant.Url.GET_FANS_LIST + "?page=" + page
				+ "&remember_token=" + remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only a pull-up advances the page before the call, so only LOADFLAG 2 rolls back;
				// for example, a failed pull-up for page 3 leaves mPageInt at 2, and the next
				// pull-up asks for 3 again.
				if (LOADFLAG == 2) {
					mPageInt--; // 这一页没有加载到，下次上拉再加载它
				}
				mPullRefreshListView.onRefreshComplete();
				mLoadingView.setVisibility(View.GONE);
				Toastor.showSingletonToast(FansActivity.this, "网络有点糟糕哦～");
			}

			@Override
			public void onResponse(String result) {
				timeStr = dateFormat.format("hh:mm:ss", new Date()).toString();

				// The spinner and refresh indicator are cleared before parsing, so they stop even
				// when parsing throws.
				mLoadingView.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("message");
					List<PYUserInfo> tempList = null;

					// Each element of data carries a letter, a nested member object and a new_msg
					// string; member is mapped to Member and flattened into a PYUserInfo, with the
					// numeric id turned into a string.
					if (status == 200) {
						String data = jsonObject.getString("data");
						JSONArray jsonArray = new JSONArray(data);
						tempList = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = new JSONObject(jsonArray.getString(i));
						    String letter = jo.getString("letter");
						    String memberStr = jo.getString("member");
						    String strNewMsg = jo.getString("new_msg");

							Member member = JsonUtil.getObject(memberStr, Member.class);
						    String path = member.getAvatar_url();
						    boolean relationship = member.getRelationship();
						    PYUserInfo pyUserInfo = new PYUserInfo(letter, path, member.getNickname(),
								    member.getId() + "", member.getUsername(), strNewMsg, relationship);
						    tempList.add(pyUserInfo);
					    }
				    }
				    // tempList stays null only when status is not 200, so null means the server
				    // refused the request, while an empty list means a valid but empty page.
				    if (tempList != null) {
					    if (tempList.size() == 0) {
						    // An empty page on the first load or on a pull-down means there are no
						    // fans at all; an empty page on a pull-up means the end of the list.
						    switch (LOADFLAG) {
							    // 初始化
							    case 0:
								    // 下拉刷新
							    case 1:
								    Toastor.showSingletonToast(getApplicationContext(), "您还没有粉丝哦~");
								    break;
							    // 上拉加载
							    case 2:
								    Toastor.showSingletonToast(getApplicationContext(), "没有更多粉丝咯~");
								    break;
						    }
					    }
					    else {
						    // New rows are appended to the accumulated list and the adapter is
						    // refilled from the whole list, so earlier pages stay in view after a
						    // pull-up.
						    mFansList.addAll(tempList);
						    mAdapter.clear();
						    mAdapter.replaceAll(mFansList);
						    tempList.clear();
					    }
				    }
				    else {
					    // Same page rollback as on a network error, after which the server's own
					    // message is shown.
					    if (LOADFLAG == 2) {
						    mPageInt--;
					    }
					    Toastor.showSingletonToast(
							    getApplicationContext(), msg);
				    }
			    }
			    catch (JSONException e) {
				    // A missing key or malformed element anywhere aborts the whole page, because
				    // rows are only appended after the loop finishes.
				    Toastor.showSingletonToast(FansActivity.this, "解析服务器数据失败～");
			    }
		    }
	    });

	}

	private void initView() {

		mLoadingView = findViewById(R.id.include_loading);
		mLoadTv = (TextView) findViewById(R.id.tv_loading);
		mLoadTv.setText("更新列表中...");
		mLoadingView.setVisibility(View.VISIBLE);

		// 设置标题
		final TextView titleText = (TextView)findViewById(R.id.tvTitle);
		titleText.setText("粉丝");

		dateFormat = new DateFormat();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plv_friends);
		mPullRefreshListView.setVisibility(View.VISIBLE);

		// BOTH turns on the pull-down and pull-up gestures, which the listener below maps to
		// onRefresh and onLoadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("加载中...");
		startLabels.setReleaseLabel("放开以刷新...");

		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");
		endLabels.setLoadingDrawable(null);

		mListView = mPullRefreshListView.getRefreshableView();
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
		// The adapter is built over mFansList; each row shows an avatar, nickname and latest
		// message, plus a follow icon whose state comes from the relationship flag.
		mAdapter = new QuickAdapter<PYUserInfo>(FansActivity.this, R.layout.item_fans, mFansList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final PYUserInfo item) {
				helper.setVisible(R.id.catalog, false); // 隐藏分类字母

				// The size parameters are appended with '&', so the avatar path is expected to
				// already carry a query string.
				helper.setImageUrl(R.id.im_photo, item.getPath() + "&width=100&height=100", R.drawable.bg_default_solid_face); // 头像路径
				helper.setText(R.id.tv_name, item.getNickname()); // 姓名
				helper.setText(R.id.tv_new_msg, item.getNew_msg()); // 内容

				boolean isFocus = item.isRelationship();
				if (isFocus) {
					//已关注
					helper.setImageResource(R.id.iv_focus_status,R.drawable.ic_focused);
					helper.setOnClickListener(R.id.iv_focus_status, null); // 复用的行不再关注别人
				}
				else {
					//未关注
					helper.setImageResource(R.id.iv_focus_status,R.drawable.ic_add_focus);
					helper.setOnClickListener(R.id.iv_focus_status, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The string user id is converted to int for the request. The icon is
							// not changed here; it changes only when the follow broadcast comes
							// back through MyReceiver.
							focusUser(StringUtil.String2Int(item.getUserid()));
						}
					});
				}
			}
		};

		mListView.setAdapter(mAdapter);

		SideBar sideBar = (SideBar) findViewById(R.id.sideBar);
		// The letter index is hidden, matching the hidden section letters in each row.
		sideBar.setVisibility(View.GONE);

		ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.et_seach_friends); // 搜索框
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every keystroke against the full accumulated list, not against
				// the rows currently shown.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 设置点击监听的回调
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored, and other positions are shifted down by one to index the
				// adapter, so row n opens the profile of adapter item n-1.
				if (position != 0) {
					PYUserInfo item = mAdapter.getItem(position - 1);
					Intent intent = new Intent(FansActivity.this, PersonalActivity.class);
					intent.putExtra("userId", item.getUserid() + "");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void onRefresh() {
		// The label shows the time of the previous successful load, because it is set before this
		// reload starts.
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);

		// Old rows are dropped before page 1 is requested, so the reply replaces the list instead
		// of extending it.
		mFansList.clear();
		mFansList.removeAll(mFansList);
		mPageInt = 1;
		LOADFLAG = 1;
		loadFans(mPageInt);
	}

	/**
	 * 加载更多数据
	 */
	private void onLoadMore() {
		// The page is advanced before the request, and loadFans rolls it back if this page fails.
		mPageInt += 1;
		LOADFLAG = 2;
		loadFans(mPageInt);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<PYUserInfo> filterDateList = new ArrayList<>();

		// An empty query reuses mFansList itself, so the sort below reorders the accumulated list
		// in place. Otherwise, a fan matches when the nickname contains the query or the
		// nickname's full pinyin starts with it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mFansList;
		}
		else {
			filterDateList.clear();
			for (PYUserInfo sortModel : mFansList) {
				String name = sortModel.getNickname();
				if (name.indexOf(filterStr.toString()) != -1
						|| HanziToPinyin.getFullPinYin(name).startsWith(
				filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinYinComparator);
		// The adapter is refilled with the filtered, sorted result, replacing the rows that were
		// shown.
		mAdapter.clear();
		mAdapter.addAll(filterDateList);
	}

	/**
	 * 返回按钮监听器
	 *
	 * @param view
	 */
	public void btnBack(View view) {
		finish();
	}

	/**
	 * 关注用户
	 */
	private void focusUser(int userId) {
		// The follow request posts the target user id and the stored token as form fields.
		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", StringUtil.Int2String(userId));
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token") + "");

		HTTPUtils.postVolley(Constant.Url.ADD_FRIEND, new VolleyListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("message");
					int status = jsonObject.getInt("status");

					if (status == 200) {

						JSONObject jsonData = jsonObject.getJSONObject("data");
						if (null == jsonData)
							return;

						// 是否由关注事件生成好友关系
						boolean is_he_friend = jsonData.getBoolean("is_he_friend");
						String letter = jsonData.getString("letter");
						JSONObject jsonMember = jsonData.getJSONObject("member");

						UserInfo user = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);
						// This broadcast is also caught by this activity's own MyReceiver, and
						// that is what switches the row icon to followed.
						Intent intentFollowed = new Intent("com.mw.onemovie.successed_focususer");
						intentFollowed.putExtra("key_focused_user_id", user.getId());
						sendBroadcast(intentFollowed);

						// True means the follow became mutual. The user is then put in the cached
						// contact list, keyed by username, with a sized avatar. A friend-list
						// refresh broadcast also carries the letter, avatar, nickname, id and
						// username for the receiving screen.
						if (is_he_friend) {
							// 已经添加为好友
							Toastor.showToast(FansActivity.this, "你们已经成为好友");

							// 将新增的好友写入缓存
							EaseUser easeUser = new EaseUser(user.getUsername());
							easeUser.setUserId(user.getId());
							easeUser.setNick(user.getNickname());
							easeUser.setAvatar(user.getAvatar_url() + "&width=100&height=100");
							DemoHelper.getInstance().getContactList().put("" + user.getUsername(), easeUser);

							// 发出刷新联系人列表广播
							Intent intentRefreshFriendList = new Intent(
									"com.mw.onemovie.refresn_friendlist_for_addfriend");
							intentRefreshFriendList.putExtra("letter", letter);
							intentRefreshFriendList.putExtra("path", user.getAvatar_url());
							intentRefreshFriendList.putExtra("nickname", user.getNickname());
							intentRefreshFriendList.putExtra("userid", StringUtil.Int2String(user.getId()));
							intentRefreshFriendList.putExtra("username", user.getUsername());
							sendBroadcast(intentRefreshFriendList);
						}
						else {
							// 只是关注
							Toastor.showSingletonToast(FansActivity.this, "关注成功");
						}
					}
					else {
						Toastor.showSingletonToast(FansActivity.this, "" + msg);
					}
				}
				catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(),
							"关注失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getApplicationContext(),
						"关注失败");
			}
		}, map);
	}

	/**
	 * Keeps the relationship flags in mFansList in step with follow changes made anywhere in the
	 * app; every row whose id matches is updated, and then the adapter is rebound.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int i;
			//被加关注广播
			if (intent.getAction().equals("com.mw.onemovie.successed_focususer")) {
				//获取当前被加关注ID
				int foucusedUserId = intent.getIntExtra("key_focused_user_id", 0);
				LogUtil.error(TAG + ":" + foucusedUserId);

				//更新列表
				for (i = 0; i < mFansList.size(); i++) {
					PYUserInfo userInfo = mFansList.get(i);
					if (StringUtil.String2Int(userInfo.getUserid()) == foucusedUserId) {
						userInfo.setRelationship(true);
						mFansList.set(i, userInfo);
					}
				}
				mAdapter.replaceAll(mFansList);
			}

			/**
			 * 被取消关注
			 */
			if (intent.getAction().equals("com.mw.onemovie.cancle_focususer") && intent.hasExtra("userId")) {
				int cancleFocusUserId = StringUtil.String2Int(intent.getStringExtra("userId"));
				LogUtil.error(TAG + ":" + cancleFocusUserId);

				//更新列表
				for (i = 0; i < mFansList.size(); i++) {
					PYUserInfo userInfo = mFansList.get(i);
					if (StringUtil.String2Int(userInfo.getUserid()) == cancleFocusUserId) {
						userInfo.setRelationship(false);
						mFansList.set(i, userInfo);
					}
				}
				mAdapter.replaceAll(mFansList);
			}
		}
	}
}
