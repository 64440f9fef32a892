/*
 * Entry screen for signing in: if a chat session is already logged in, it restores the current
 * user, refreshes contacts in the background and opens the main screen after a short delay;
 * otherwise it shows login, register and third-party login buttons. Third-party login runs
 * authorize, then a platform callback, then doPlatformLogin posting to the server, parseUserData
 * saving the token, connectEMChatServer logging into chat, and finally parseFriendDataAndStartMain
 * filling the shared contact list and opening the main screen. The loading popup in mPopupWindow
 * is shared across these steps, and the failure paths close it. Authorization results are posted
 * to MyHandler, which turns each code into a toast.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.NetWorkUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.PopupUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于注册/登录界面
 * 
 * 
 */
@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes posted from the platform listener to mHandler, which shows one toast per code.
	 */
	private static final int AUTH_CANCLE = -1;
	private static final int AUTH_ERROR = 0;
	private static final int AUTH_SUCCESS = 1;

	private Button mBtnLogin;
	private Button mBtnRegister;
	/**
	 * Loading popup created anew by each authorize call; the failure branches and the friend-list
	 * responses read this field, so they dismiss the most recently shown popup.
	 */
	private PopupWindow mPopupWindow;
	private ImageView mIvLoginWeixin;
	private ImageView mIvLoginQQ;
	private ImageView mIvLoginWeibo;
	private ImageView mImgGuide;

	/**
	 * Static and reassigned by every initView, so the platform callbacks post to whichever handler
	 * was created last.
	 */
	public static MyHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An existing chat login skips the buttons entirely: user and contacts are restored from
		// saved state and the main screen opens; otherwise the guide image fades out and is hidden
		// to reveal the buttons.
		if (EMChat.getInstance().isLoggedIn()) {
			setCurrentUserData();
			setFriendsListData();
			// 将会话列表加载到内存当中去
			EMChatManager.getInstance().loadAllConversations();
	
			// The 500 ms delay does not wait for the friend-list request started above, so the
			// main screen can open before contacts are filled.
			mImgGuide.postDelayed(new Runnable() {
				@Override
				public void run() {
					startMainActivity();
					finish();
				}
			}, 500);
		} else {
			Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
			mImgGuide.startAnimation(animFadeOut);
			mImgGuide.setVisibility(View.GONE);
		}

	}

	private void initView() {
		mImgGuide = (ImageView) findViewById(R.id.imgGuide);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(this);
		mBtnRegister = (Button) findViewById(R.id.btnRegister);
		mBtnRegister.setOnClickListener(this);
		mIvLoginWeixin = (ImageView) findViewById(R.id.iv_login_weixin);
		mIvLoginWeixin.setOnClickListener(this);
		mIvLoginQQ = (ImageView) findViewById(R.id.iv_login_qq);
		mIvLoginQQ.setOnClickListener(this);
		mIvLoginWeibo = (ImageView) findViewById(R.id.iv_login_weibo);
		mIvLoginWeibo.setOnClickListener(this);

		// Created here, on the main thread, so it exists before any button can start an
		// authorization and its messages are handled on the main thread.
		mHandler = new MyHandler(this);
	}

	private void setFriendsListData() {
		// The token is the one parseUserData saved; it is appended unencoded to the query string.
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		// Request failures are ignored on this path, leaving the contact list as it was.
		HTTPUtils.getVolley(Constant.Url.FRIEND_LIST + "?remember_token=" + remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {

			}

			@Override
			public void onResponse(String arg0) {
				parseFriendData(arg0);
			}
		});
	}

	/**
	 * 设置当前登录用户
	 */
	private void setCurrentUserData() {
		if (MyApplication.getUserInfo() != null) {
			// The username is lowercased to match the lowercased keys used for contacts in
			// parseFriendData.
			EaseUser currentUser = new EaseUser("" + MyApplication.getUserInfo().getUsername().toLowerCase());
			// The suffix begins with "&", so the avatar URL is expected to already carry a query,
			// e.g. ".../avatar?id=7" becomes ".../avatar?id=7&width=100&height=100".
			currentUser.setAvatar(MyApplication.getUserInfo().getAvatar_url() + "&width=100&height=100");
			currentUser.setNick("" + MyApplication.getUserInfo().getNickname());
			if(DemoHelper.getInstance()!=null){
				DemoHelper.getInstance().setCurrentUser(currentUser);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click that isFastClick reports as too quick after the previous one is ignored.
		if (!PreventDoubleClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.btnLogin:// 注册界面的登录按钮
				startActivity(new Intent(this, LoginActivity.class));
				break;
			case R.id.btnRegister:// 注册界面的注册按钮
				startActivity(new Intent(this, ValidateActivity.class));
				break;
			case R.id.iv_login_weixin:// 微信登录
				// Each third-party button resolves its platform and passes a type tag that
				// doPlatformLogin sends to the server unchanged as oauth_type.
				Platform weixin = ShareSDK.getPlatform(mContext, Wechat.NAME);
				authorize(weixin, v, "weixin");

				break;
			case R.id.iv_login_qq:// QQ登录
				Platform qq = ShareSDK.getPlatform(mContext, QQ.NAME);
				authorize(qq, v, "qq");
				break;
			case R.id.iv_login_weibo:// 微博登录
				Platform weibo = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
				authorize(weibo, v, "weibo");
				break;
			}
		}

	}

	/**
	 * 授权登录
	 * 
	 * @param plat
	 * @param oauth_type
	 *            登录类型（weixin、qq、weibo）
	 */
	private void authorize(final Platform plat, View v, final String oauth_type) {
		// popupwindow实现loading加载动画，在返回第三方平台用户信息后消失
		// popupwinwodw的初始化
		int width = getResources().getDimensionPixelSize(R.dimen.dimen_100_dip);
		int height = getResources().getDimensionPixelSize(R.dimen.dimen_120_dip);
		// The popup is shown before any authorization result and stays up until a failure branch
		// or the friend-list response dismisses it.
		mPopupWindow = PopupUtils.showPopup(this, v, R.layout.layout_loading, width, height, R.style.PopupAnimation, Gravity.CENTER);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		if (plat != null) {
			// A still-valid cached authorization skips the platform's login UI and logs in with
			// the stored profile; removeAccount then clears it so the next click authorizes again.
			if (plat.isAuthValid()) {
				PlatformDb db = plat.getDb();
				String userId = db.getUserId();
				String name = db.getUserName();
				String icon = db.getUserIcon();
				String gender = db.getUserGender();
				if (userId != null) {
					Toastor.showLongToast(mContext, "授权成功");
					LogUtil.error("icon url:" + icon);
					doPlatformLogin(userId, name, icon, gender, oauth_type);
					plat.removeAccount();
					return;
				}
			}

			// Weibo alone gets an explicit authorize call in addition to the profile request
			// below.
			if (plat.getName().equals(SinaWeibo.NAME)) {
				plat.authorize();
			}

			plat.SSOSetting(false);
			// The profile request's outcome arrives through the listener set below, in onComplete,
			// onError or onCancel.
			plat.showUser(null);

			plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					// On error the user is told, the cached account is cleared and the loading
					// popup is closed.
					mHandler.sendEmptyMessage(AUTH_ERROR);
					plat.removeAccount();
					mPopupWindow.dismiss();

				}

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
					// The success toast is posted for any completed action, but only action 8
					// continues to the server login.
					mHandler.sendEmptyMessage(AUTH_SUCCESS);
					LogUtil.error("action:" + action);
					LogUtil.error("platform" + platform.getName());
					LogUtil.error("mag:" + arg2.toString());
					// 8：获取用户信息
					if (action == 8) {
						PlatformDb platDB = plat.getDb();// 获取平台数据DB
						String userId = platDB.getUserId();
						String name = platDB.getUserName();
						String iconurl = "";
						if (plat.getName().equals(QQ.NAME)) {
							// For QQ the avatar is read from the response map under
							// "figureurl_qq_2" rather than from the platform DB.
							iconurl = (String) arg2.get("figureurl_qq_2");
						} else {
							iconurl = platDB.getUserIcon();
						}
						LogUtil.error("iconurl：" + iconurl);
						String gender = platDB.getUserGender();
						LogUtil.error("gender:::" + gender);

						// The server login only proceeds when the platform supplied a user id.
						if (userId != null) {
							doPlatformLogin(userId, name, iconurl, gender, oauth_type);
							plat.removeAccount();
						}
					}
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					// Cancelling behaves like an error: toast, close the popup and clear the
					// cached account.
					mHandler.sendEmptyMessage(AUTH_CANCLE);
					mPopupWindow.dismiss();
					plat.removeAccount();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds the shared contact list after a status 200 reply: clears it, adds one entry per
	 * "data" element keyed by lowercased username, then adds the fixed "admin" entry; any other
	 * status shows the server message as a toast.
	 */
	private void parseFriendData(String arg0) {
		try {
			JSONObject jsonObject = new JSONObject(arg0);
			String msg = jsonObject.getString("message");
			int status = jsonObject.getInt("status");
			if (status == 200) {

				if(DemoHelper.getInstance()!=null){
					DemoHelper.getInstance().getContactList().clear();
				}
				JSONArray dataArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonData = dataArray.getJSONObject(i);
					String letter = jsonData.getString("letter");
					JSONObject jsonMember = jsonData.getJSONObject("member");
					UserInfo user = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);
					// Example: member username "Alice" is stored under key "alice", with its
					// "letter" value as the initial letter.
					EaseUser easeUser = new EaseUser("" + user.getUsername().toLowerCase());
					easeUser.setUserId(user.getId());
					easeUser.setInitialLetter("" + letter);
					easeUser.setAvatar(user.getAvatar_url() + "&width=100&height=100");
					easeUser.setNick("" + user.getNickname());
					
					if(DemoHelper.getInstance()!=null){
						DemoHelper.getInstance().getContactList().put("" + user.getUsername().toLowerCase(), easeUser);
					}
				}
				
				// 加入小秘书
				EaseUser easeUser = new EaseUser("admin");
				// Added after the loop, so this entry replaces any friend whose key was also
				// "admin".
				easeUser.setUserId(100001);
				easeUser.setNick("小秘书");
				easeUser.setAvatar(Constant.Url.GET_ADMIN_AVATOR);
				
				if(DemoHelper.getInstance()!=null){
					DemoHelper.getInstance().getContactList().put("admin", easeUser);
				}
				Toastor.showSingletonToast(RegisterActivity.this, "刷新好友列表成功");
			} else {
				Toastor.showSingletonToast(RegisterActivity.this, "" + msg);
			}
		} catch (JSONException e) {
			Toastor.showSingletonToast(RegisterActivity.this, "刷新好友列表失败");
			e.printStackTrace();
		}
	}

	/**
	 * Static class holding only a WeakReference, so queued messages do not keep a destroyed
	 * activity alive; a message arriving after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<RegisterActivity> weakActivity;

		public MyHandler(RegisterActivity activity) {
			weakActivity = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RegisterActivity mActivity = weakActivity.get();
			if (mActivity != null) {
				switch (msg.what) {
				case AUTH_SUCCESS:
					Toastor.showToast(mActivity.getApplicationContext(), "授权成功，正在登录...");
					break;
				case AUTH_ERROR:
					Toastor.showToast(mActivity.getApplicationContext(), "授权失败");
					break;
				case AUTH_CANCLE:
					Toastor.showToast(mActivity.getApplicationContext(), "您已取消授权");
					break;

				}
			}
		}
	}

	/**
	 * FUNCTION:执行平台登录
	 */
	private void doPlatformLogin(String uid, String nickname, String profileimage, String gender, String oauth_type) {
		// Form fields for the binding request to the server.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("nickname", nickname);
		map.put("profileimage", profileimage);
		// Only the exact value "m" maps to "Man"; any other string, such as "f" or "", maps to
		// "Female".
		if (gender.equals("m")) {
			map.put("gender", "Man");
		} else {
			map.put("gender", "Female");
		}
		map.put("oauth_type", oauth_type);

		HTTPUtils.postVolley(Constant.Url.POST_OAUTH_BINDINGUSERINFO, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a failed request the popup closes and the current connectivity picks the
				// message: "登录失败" when connected, "网络已断开" otherwise.
				mPopupWindow.dismiss();
				if (NetWorkUtil.isNetworkConnected(mContext)) {
					Toastor.showToast(mContext, "登录失败");
				} else {
					Toastor.showToast(mContext, "网络已断开");
				}

			}

			@Override
			public void onResponse(String arg0) {
				parseUserData(arg0);
			}
		}, map);
	}

	/**
	 * A status 200 reply with parsable data saves the token, then either sends the user to fill in
	 * a profile when the nickname is empty or stores the user globally and logs into chat; a
	 * non-200 status or any exception closes the popup.
	 */
	private void parseUserData(String arg0) {
		try {
			JSONObject jsonObject = new JSONObject(arg0);
			int status = jsonObject.getInt("status");
			// The value is discarded, but a missing "message" key throws and lands in the
			// JSONException branch.
			jsonObject.getString("message");
			if (200 == status) {
				JSONObject jsonData = jsonObject.getJSONObject("data");
				UserInfo userInfo = JsonUtil.getObject(jsonData.toString(), UserInfo.class);
				if (userInfo == null) {
					Toastor.showSingletonToast(mContext, "服务器数据解析失败");
				} else {
					// 保存自动登录标识
					SPUtils.saveString(mContext, "remember_token", userInfo.getRemember_token());

					// On this branch the user is not stored in MyApplication and the chat login is
					// not started.
					if (StringUtil.isEmpty(userInfo.getNickname())) {
						// 跳到账户信息界面
						startActivity(new Intent(mContext, EditAccountInfoActivity.class));
						Toastor.showSingletonToast(mContext, "您还没有填写基础资料！");
					} else {
						// 跳转到主页面
						MyApplication.setUserInfo(userInfo);
						connectEMChatServer(userInfo);
					}
				}
			} else {
				mPopupWindow.dismiss();
			}
		} catch (JSONException e) {
			mPopupWindow.dismiss();
			e.printStackTrace();
		} catch (Exception e) {
			mPopupWindow.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * 登录聊天服务器
	 * 
	 * @param userInfo
	 */
	private void connectEMChatServer(final UserInfo userInfo) {
		String userName = userInfo.getUsername();
		// Credentials for the chat server come from the user record returned by parseUserData.
		String passWord = userInfo.getEasemob_password();

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(userName, passWord, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callback work is moved onto the UI thread with runOnUiThread because it
				// touches views and shows toasts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						EMChatManager.getInstance().updateCurrentUserNick("" + userInfo.getNickname());
						// 将会话列表加载到内存当中去
						EMChatManager.getInstance().loadAllConversations();
						if(DemoHelper.getInstance()!=null){
							EaseUser currentUser = new EaseUser("" + userInfo.getUsername());
							currentUser.setAvatar(userInfo.getAvatar_url() + "&width=100&height=100");
							DemoHelper.getInstance().setCurrentUser(currentUser);
						}
						
						String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
						// Fetches the friend list with the token just saved; either response
						// closes the popup first.
						HTTPUtils.getVolley(Constant.Url.FRIEND_LIST + "?remember_token=" + remember_token, new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								mPopupWindow.dismiss();
								Toastor.showSingletonToast(getApplicationContext(), "刷新好友列表失败");
							}

							@Override
							public void onResponse(String arg0) {
								mPopupWindow.dismiss();
								parseFriendDataAndStartMain(arg0);
							}
						});

						
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				// Progress is only logged.
				Log.e("main", "progress: " + progress);
			}

			@Override
			public void onError(int code, final String message) {
				Log.e("main", "登陆聊天服务器失败！" + message);
				// A chat login failure closes the popup on the UI thread and leaves the user on
				// this screen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPopupWindow.dismiss();
						Toastor.showSingletonToast(getApplicationContext(), "登陆聊天服务器失败！");
					}
				});
			}
		});
	}

	/**
	 * Unlike parseFriendData, success is decided by the "message" text equalling "success" rather
	 * than by the status, and no "admin" entry is added.
	 */
	private void parseFriendDataAndStartMain(String arg0) {
		try {
			JSONObject jsonObject = new JSONObject(arg0);
			String msg = jsonObject.getString("message");
			if ("success".equals(msg)) {
				if(DemoHelper.getInstance()!=null){
					DemoHelper.getInstance().getContactList().clear();
				}
				JSONArray dataArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonData = dataArray.getJSONObject(i);
					JSONObject jsonMember = jsonData.getJSONObject("member");
					String letter = jsonData.getString("letter");
					UserInfo user = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);
					EaseUser easeUser = new EaseUser("" + user.getUsername().toLowerCase());
					easeUser.setUserId(user.getId());
					easeUser.setInitialLetter("" + letter);
					easeUser.setAvatar(user.getAvatar_url() + "&width=100&height=100");
					easeUser.setNick("" + user.getNickname());
					if(DemoHelper.getInstance()!=null){
						DemoHelper.getInstance().getContactList().put("" + user.getUsername().toLowerCase(), easeUser);
					}
				}
				// The main screen opens and this activity finishes only when the list parsed
				// fully; otherwise the message is shown in a dialog and the user stays here.
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
			} else {
				showDialog(msg);
			}
		} catch (JSONException e) {
			mPopupWindow.dismiss();
			showDialog("解析服务器数据失败~");
			e.printStackTrace();
		}
	}

	/**
	 * Builds and shows a modal message dialog; its confirm button closes it and re-enables the
	 * login button.
	 */
	private Dialog showDialog(String str){
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View loginDialog = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		dialog.setContentView(loginDialog);
		View confirm = loginDialog.findViewById(R.id.btn_confirm);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mBtnLogin.setEnabled(true);
			}
		};
		confirm.setOnClickListener(listener);
		TextView mTvContent = (TextView) loginDialog.findViewById(R.id.textView1);
		mTvContent.setText(str);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Size comes from dimension resources and is applied after the content view is set and
		// before show.
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_300_dip);
		lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_160_dip);
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
