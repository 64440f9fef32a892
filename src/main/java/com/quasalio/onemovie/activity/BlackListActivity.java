/*
 * Shows the signed-in user's blacklist in a pull-to-refresh list and lets them open a listed
 * member's profile or remove them from the list. initBackList fetches the list with the stored
 * remember_token and rebuilds mUserList and the adapter; it runs on create, on every resume and on
 * each pull. A long press stores the row in mPosition and shows one reused dialog whose buttons
 * read that field when tapped. Removal posts to the server, and only on status 200 drops the user
 * locally, removes them from the Easemob blacklist and opens their profile.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {
	private QuickAdapter<UserInfo> mAdapter;
	/**
	 * Backing copy of the rows shown; the adapter is refilled from it after every load or removal.
	 */
	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
	private PullToRefreshListView mPullRefreshListView;
	private ILoadingLayout startLabels;
	/**
	 * Raw ListView position of the last long-pressed row, header row included, so readers subtract
	 * one.
	 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_black_list);

		new SlidingLayout(this);
		findViewById(R.id.lv_backlist);

		// 加载数据
		initBackList();
		// 上拉刷新控件
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_backlist);
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("加载中...");
		startLabels.setReleaseLabel("放开以刷新...");
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initBackList();
			}
		});
		ListView listView = mPullRefreshListView.getRefreshableView();

		// 设置Adapter
		mAdapter = new QuickAdapter<UserInfo>(this, R.layout.blacklist_item,
				null) {
			@Override
			protected void convert(BaseAdapterHelper helper, UserInfo item) {
				// A null avatar URL becomes an empty string so the default face drawable is shown;
				// otherwise a 100x100 size is requested by appending query parameters.
				helper.setImageUrl(
						R.id.im_avatar,
						item.getAvatar_url() != null ? item.getAvatar_url()
								+ "&width=100&height=100"
								: "", R.drawable.bg_default_solid_face);
				helper.setText(R.id.tv_name, item.getNickname());
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// PullToRefreshListView places its loading header at position 0, so the first user
				// row arrives as position 1 and maps to adapter index 0.
				UserInfo item = mAdapter.getItem(position - 1);

				Intent intent = new Intent(BlackListActivity.this,
						PersonalActivity.class);
				intent.putExtra("userId", "" + item.getId());
				startActivity(intent);

			}
		});

		//长按时的弹窗，查看用户资料 或 解除黑名单
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Built on the first long press and reused afterwards, so its click handlers are
			// attached only once.
			private Dialog dialog;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Saved before the dialog opens because the button handlers read it at tap time,
				// not when they were created.
				mPosition = position;

				if (dialog == null) {
					dialog = new Dialog(BlackListActivity.this,
							R.style.MyDialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.backlist_dialog);
					dialog.findViewById(R.id.tv_userinfo).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!PreventDoubleClickUtil.isFastClick()) {
										Intent intent = new Intent(
												BlackListActivity.this,
												PersonalActivity.class);

										UserInfo item = mAdapter
												.getItem(mPosition - 1);
										intent.putExtra("userId",
												"" + item.getId());
										startActivity(intent);
										dialog.dismiss();
									}
								}
							});
					TextView textView = (TextView) dialog
							.findViewById(R.id.tv_delbacklist);
					textView.setText("取消黑名单");
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!PreventDoubleClickUtil.isFastClick()) {
								
								// Looked up again on tap so the row pressed most recently is the
								// one removed.
								final UserInfo userinfo = mAdapter
										.getItem(mPosition - 1);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("user_id", "" + userinfo.getId());
								map.put("remember_token", SPUtils.getString(getBaseContext(),"remember_token"));
								HTTPUtils.postVolley(Constant.Url.POST_DELBACKLIST,new VolleyListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										Toastor.showSingletonToast(
												BlackListActivity.this,
												"网络有点糟糕哦~");
										dialog.dismiss();
									}
									@Override
									public void onResponse(String response) {
										try {
											JSONObject jsonObject = new JSONObject(response);
											String message = jsonObject.getString("message");
											Toastor.showSingletonToast(BlackListActivity.this,message);
											// The server message is toasted whatever the status;
											// local state changes only on 200.
											if(jsonObject.getInt("status")==200){
												
												// Matches by id rather than object identity, so
												// every entry with that id is removed, and the
												// iterator allows removal during the loop.
												for (Iterator<UserInfo> iterator = mUserList.iterator(); iterator.hasNext();) {
													UserInfo user = iterator.next();
													
													// 通过指定元素的系统唯一值来确定是否删除该元素
													if (user.getId() == userinfo.getId()) {
														iterator.remove();
													}
												}
												
												//解除黑名单
												mAdapter.clear();
												mAdapter.addAll(mUserList);
												//从环信服务器删除黑名单用户
												try {
													// A failure here is only logged; the server-side
													// removal and the local list change already stand.
													EMContactManager.getInstance().deleteUserFromBlackList(userinfo.getUsername());
												} catch (EaseMobException e) {
													e.printStackTrace();
												}
												//刷新后跳转到解除黑名单用户的信息界面
												Intent intent = new Intent(BlackListActivity.this,PersonalActivity.class);
												intent.putExtra("userId", "" + userinfo.getId());
												startActivity(intent);	
												
											}
										} catch (JSONException e) {
											Toastor.showSingletonToast(BlackListActivity.this,"解析服务器数据失败~");
										}
										// Reached after both a handled response and a JSON parse
										// error, so the dialog always closes once a response
										// arrives.
										dialog.dismiss();
									}
								}, map);
							}
						}
					});
				}
				dialog.show();
				return true;
			}
		});
	}
	
	/**
	 * 加载黑名单列表
	 */
	private void initBackList() {
		// The token is sent as a query parameter; an unset token still sends the request with
		// whatever SPUtils returns.
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		HTTPUtils.getVolley(Constant.Url.GET_BACKLIST + "?remember_token="+remember_token,new VolleyListener() {

			@Override
			public void onResponse(String response) {
				// Stops the pull spinner before parsing so it ends even when parsing throws.
				mPullRefreshListView.onRefreshComplete();
				JSONObject jsonObject;
				try {
					// Emptied before parsing, so after a non-200 status or parse failure mUserList
					// is empty while the adapter still holds its previous rows.
					mUserList.clear();
					jsonObject = new JSONObject(response);
					String data = jsonObject.getString("data");
					String msg = jsonObject.getString("message");
					if(jsonObject.getInt("status")==200){
						JSONArray jsonArray = new JSONArray(data);
						// An empty array clears the visible rows and tells the user nobody is
						// blacklisted.
						if(jsonArray.length()==0){
							mAdapter.clear();
							Toastor.showSingletonToast(BlackListActivity.this,"没有人进入你的黑名单哦～");
						}else{
							for(int i = 0; i < jsonArray.length(); i++) {
								// Each element is an object whose "member" field holds the user
								// JSON that JsonUtil maps to UserInfo.
								JSONObject obj = new JSONObject(jsonArray.getString(i));
								String member = obj.getString("member");
								UserInfo userinfo = JsonUtil.getObject(member, UserInfo.class);
								mUserList.add(userinfo);
							}
							mAdapter.clear();
							mAdapter.addAll(mUserList);
						}
					}else{
						Toastor.showSingletonToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(BlackListActivity.this,"解析服务器数据失败了～");
				}
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(BlackListActivity.this,"网络有点糟糕哦～");
				mPullRefreshListView.onRefreshComplete();
			}
		});

	}
	
	@Override
	protected void onResume() {
		// Reloads on every return, so a removal made from a profile page shows up here.
		super.onResume();
		//更新黑名单列表
		initBackList();
	}

	public void btnBack(View v) {
		finish();
	}
}
