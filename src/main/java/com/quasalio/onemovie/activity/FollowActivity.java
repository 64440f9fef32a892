/*
 * Shows the signed-in user's followed users in a pull-to-refresh list, fetched page by page from
 * the server with the stored remember_token. Pulling down resets to page 1 and pulling up requests
 * the next page; loadFollow appends each non-empty page to mFollowsList and refills mAdapter from
 * it. A search box filters that list by nickname or full pinyin. Long-pressing a row opens a
 * dialog that can unfollow the user: cancelFollow calls the server and then broadcasts the user
 * id, and RefreshReceiver, registered in onCreate and unregistered in onDestroy, removes that user
 * from the list.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.Dialog;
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
import com.quasalio.onemovie.bean.PYUserInfo;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.HanziToPinyin;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.PinYinComparator;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowActivity extends BaseActivity{
	
	private TextView mLoadTv;
	private View mLoadingView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private SideBar sideBar;
	/**
	 * Row adapter for the list; its contents are always rebuilt from mFollowsList or a filtered
	 * copy of it, not updated piecemeal.
	 */
	private QuickAdapter<PYUserInfo> mAdapter;
	private PinYinComparator pinYinComparator = new PinYinComparator();
	private ILoadingLayout startLabels;
	private ILoadingLayout endLabels;
	
	private String timeStr;
	/**
	 * Every page loaded since the last refresh, in arrival order; the source for filtering, the
	 * receiver's removals and the adapter.
	 */
	private ArrayList<PYUserInfo> mFollowsList = new ArrayList<PYUserInfo>();
	private RefreshReceiver receiver;
	
	/**
	 * Page to request next, starting at 1; onLoadMore raises it before the request, and the
	 * failure paths lower it again so a retry asks for the same page.
	 */
	private int mPageInt = 1;
	/**
	 * 0 is also treated like a refresh when an empty page arrives, so the "no follows yet" toast
	 * is shown rather than "no more".
	 */
	private int LOADFLAG = 0;//1:刷新,2:加载更多
	private DateFormat dateFormat = new DateFormat();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		new SlidingLayout(this);
		initView();
		// The first load counts as a refresh, so an empty first page shows the "no follows yet"
		// message.
		mPageInt = 1;
		LOADFLAG = 1;
		loadFollow(mPageInt);
		// Listens for the same action cancelFollow broadcasts, so an unfollow removes the row from
		// this list.
		receiver = new RefreshReceiver();
		IntentFilter intentFilter = new  IntentFilter();
		intentFilter.addAction("com.mw.onemovie.cancle_focususer");
		registerReceiver(receiver, intentFilter);
		
	}

	/**加载关注列表
	 * @param page
	 */
	private void loadFollow(int page){
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		// For page 2 this gives HOST + "/api/follow/list?page=2&remember_token=" followed by the
		// stored token.
		String url = Constant.Url.HOST + "/api"+"/follow/list"+"?page="+page+"&remember_token="+remember_token;
		HTTPUtils.getVolley(url, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (LOADFLAG == 2) {
					mPageInt--; // 这一页没有加载到，下次上拉再加载它
				}
				Toastor.showSingletonToast(FollowActivity.this,"网络有点糟糕哦～");
				mLoadingView.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();//刷新停止
			}
			
			@Override
			public void onResponse(String response) {
				// Stopping the refresh indicator comes before parsing, so it stops even if the
				// JSON turns out to be malformed.
				mPullRefreshListView.onRefreshComplete();//刷新停止
				// Stored for the "last updated" label that onRefresh shows on the next pull-down;
				// the pattern uses a 12-hour clock.
				timeStr = DateFormat.format("hh:mm:ss", new Date()).toString();
				mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("message");
					if (status == 200) {//服务器端验证成功
						String data = jsonObject.getString("data");
						JSONArray jsonArray = new JSONArray(data);
						List<PYUserInfo> list = new ArrayList<PYUserInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element carries a "letter" string and a nested "member" object;
							// the member is mapped to UserInfo and its numeric id becomes a
							// String.
							JSONObject jo = new JSONObject(jsonArray.getString(i));
							String letter = jo.getString("letter");
							String member = jo.getString("member");
							UserInfo userinfo = JsonUtil.getObject(member, UserInfo.class);
							String path = userinfo.getAvatar_url();
							PYUserInfo info = new PYUserInfo(letter,path,userinfo.getNickname(),userinfo.getId()+"",userinfo.getUsername());
							list.add(info);
						}
						// An empty page returns before touching the adapter, so rows already shown
						// stay as they are.
						if (list.size() == 0) {
							switch (LOADFLAG) {
							case 0:
							case 1:
								Toastor.showSingletonToast(getApplicationContext(), "您还没有关注的人哦~");
								break;
							case 2:
								Toastor.showSingletonToast(getApplicationContext(),"没有更多关注的人咯~");
								break;
							default:
								break;
							}
							return;
						}
						// The page is appended and the whole accumulated list is pushed to the
						// adapter; after pages 1 and 2 with 10 users each, the list shows 20.
						mFollowsList.addAll(list);
						mAdapter.clear();
						mAdapter.addAll(mFollowsList);
						list.clear();
					}else{
						// A non-200 status during load-more undoes the page increment, as the
						// network error path does.
						if (LOADFLAG == 2) {
							mPageInt--;
						}
						Toastor.showSingletonToast(getApplicationContext(), ""+msg);
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(FollowActivity.this,"解析服务器数据失败～");
				}
						
			}

		});
	}
	
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText("关注");
		
		mLoadTv = (TextView) findViewById(R.id.tv_loading);
		mLoadingView = findViewById(R.id.include_loading);
		mLoadTv.setText("更新列表中...");
		mLoadingView.setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.plv_friends);
		mPullRefreshListView.setVisibility(View.VISIBLE);
		// BOTH enables pull-down and pull-up together; the listener below routes them to onRefresh
		// and onLoadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		//两个Label
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示
		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新...");// 上拉达到一定距离时，显示的提示
		endLabels.setLoadingDrawable(null);//去除底部加载图片
		//刷新监听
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
		
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setVisibility(View.VISIBLE);
		mAdapter = new QuickAdapter<PYUserInfo>(this, R.layout.item_friends,mFollowsList){

			@Override
			protected void convert(BaseAdapterHelper helper, PYUserInfo item) {
				// The catalog letter header in the shared row layout is hidden, since this list is
				// not grouped by letter.
				helper.setVisible(R.id.catalog, false);
				// Adds width and height parameters of 100 to the avatar URL with '&' and shows the
				// default face image until it loads.
				helper.setImageUrl(R.id.im_photo,item.getPath()+"&width=100&height=100",R.drawable.bg_default_solid_face);
				helper.setText(R.id.tv_name, item.getNickname());
				
			}

		};
		mListView.setAdapter(mAdapter);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		// The letter index bar is hidden, though still wired to its popup text view.
		sideBar.setVisibility(View.GONE);
		TextView tvDialog = (TextView) findViewById(R.id.tv_dialog);
		sideBar.setTextView(tvDialog);
		
		ClearEditText mClearEditText = (ClearEditText) findViewById(R.id.et_seach_friends);
		
		/**根据输入框输入值的改变来过滤搜索*/
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is treated as a non-data header row, so data rows sit one below their
				// adapter index.
				if (position != 0) {
					PYUserInfo item = mAdapter.getItem(position-1);
					Intent intent = new Intent(FollowActivity.this,PersonalActivity.class);
					intent.putExtra("userId", item.getUserid()+"");
					startActivity(intent);
				}
				
			}
		});
		//长按弹出取消关注对话框
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The same one-position offset as the click handler maps the pressed row to its
				// adapter item.
				final PYUserInfo item = mAdapter.getItem(position-1);
				final Dialog dialog = new Dialog(FollowActivity.this, R.style.MyDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.backlist_dialog);
					dialog.findViewById(R.id.tv_userinfo).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FollowActivity.this,PersonalActivity.class);
							intent.putExtra("userId", item.getUserid());
							startActivity(intent);
							dialog.dismiss();
						}
					});
					TextView deleteTv = (TextView) dialog.findViewById(R.id.tv_delbacklist);
					deleteTv.setText("取消关注");
					deleteTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The item and dialog are captured as final so the click callbacks can
							// use them after onItemLongClick returns.
							cancelFollow(item.getUserid(),item.getUsername());
							dialog.dismiss();
						}
					});
					dialog.show();
				// Returning true consumes the long press, so the normal item click does not also
				// open the profile.
				return true;
			}
		});
	}
	
	/**下拉刷新*/
	private void onRefresh() {
		startLabels.setLastUpdatedLabel("最后更新时间:"+timeStr);//显示最后更新时间
		// The list is emptied and paging restarts at 1; the adapter keeps its old rows until the
		// response refills it.
		mFollowsList.clear();
		mFollowsList.removeAll(mFollowsList);
		mPageInt = 1;
		LOADFLAG = 1;
		loadFollow(mPageInt);
	}
	
	/**上拉加载更多*/
	private void onLoadMore() {
		// The page number rises before the request; both failure paths in loadFollow decrement it
		// again.
		mPageInt ++;
		LOADFLAG = 2;
		loadFollow(mPageInt);
	}

	/**
	 * 取消关注
	 * @param userid 被取消关注的用户id
	 * @param username 被取消关注的用户名
	 */
	private void cancelFollow(final String userid,final String username){
		// Posts user_id and remember_token as form parameters to the friend delete endpoint.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("user_id", userid);
		param.put("remember_token", SPUtils.getString(getBaseContext(), "remember_token"));
		HTTPUtils.postVolley(Constant.Url.HOST + "/api"+"/friend/del", new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(FollowActivity.this,"取消关注失败");
				
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String message = jsonObject.getString("message");
					// The server's message is shown whatever the status, so failures show the
					// server's own text.
					Toastor.showSingletonToast(getApplicationContext(), message);
					int status = jsonObject.getInt("status");
					if (status == 200){
						
						// A 200 status also deletes the user, by username, from the chat contact
						// list; a failure there is only logged and the broadcast below is still
						// sent.
						try {
							EMContactManager.getInstance().deleteContact(username);
							LogUtil.error("FollowActivity::取消关注，就删除好友->成功");
						} catch (EaseMobException e) {
							LogUtil.error("FollowActivity::取消关注，就删除好友->失败");
							e.printStackTrace();
						}
						
						// The broadcast carries the user id as a String; RefreshReceiver matches
						// it with equals against each row's id.
						Intent intent = new Intent();
						intent.setAction("com.mw.onemovie.cancle_focususer");
						intent.putExtra("userId", userid);
						sendBroadcast(intent);
					}
					
					} catch (JSONException e) {
						Toastor.showSingletonToast(FollowActivity.this,"解析服务器数据失败~");
						}
			}
			}, param);
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// An empty query shows every loaded user; otherwise a user matches if the query occurs
		// anywhere in the nickname or is a prefix of its full pinyin, both case-sensitive.
		List<PYUserInfo> filterDateList = new ArrayList<PYUserInfo>();
		
		if(TextUtils.isEmpty(filterStr)){
			// With an empty query this is mFollowsList itself, so the sort below reorders the
			// stored list too.
			filterDateList = mFollowsList;
		}else{
			filterDateList.clear();
			for(PYUserInfo userInfo : mFollowsList){
				String name = userInfo.getNickname();
				// For example, the query "zh" keeps a nickname whose full pinyin begins with "zh"
				// even if the nickname contains no Latin letters.
				if(name.indexOf(filterStr.toString()) != -1 || HanziToPinyin.getFullPinYin(name).startsWith(filterStr.toString())){
					filterDateList.add(userInfo);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinYinComparator);
		mAdapter.clear();
		mAdapter.addAll(filterDateList);
	}
	

	public void btnBack(View v){
		finish();
	}
	
	/**
	 * Removes every row whose user id equals the broadcast id, through the iterator so that
	 * removing during the walk is allowed, and refills the adapter from mFollowsList.
	 */
	class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mw.onemovie.cancle_focususer")) {//取消关注的人
				String userId = intent.getStringExtra("userId");
				Iterator<PYUserInfo> iterator = mFollowsList.iterator();
				while (iterator.hasNext()) {
		            PYUserInfo user = iterator.next();
		              if (user.getUserid().equals(userId))
		            	  iterator.remove();
		              mAdapter.replaceAll(mFollowsList);
		          }
             }
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would stay
		// registered after the activity is destroyed.
		unregisterReceiver(receiver);
	}

}
