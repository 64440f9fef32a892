/*
 * Login runs as a chain of asynchronous steps: a POST with mobile and password, then a chat-server
 * login with the returned account, then a GET of the friend list. Only after all three does
 * MainActivity open and this screen finish. Each step starts the next one from its success
 * callback. Every failure goes through onLoginFailed, which shows a message and re-enables the
 * login button that was disabled at the start. The remember_token saved from the first reply is
 * read back from preferences by the friend-list request.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号密码登录：登录服务器、登录聊天服务器、加载好友列表后进入主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtMobile;
	private EditText mEtPassword;
	private Button mBtnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlBack) {
			finish();
			return;
		}
		String mobile = mEtMobile.getText().toString().trim();
		String password = mEtPassword.getText().toString().trim();
		if (StringUtil.isEmpty(mobile)) {
			Toastor.showSingletonToast(mContext, "请输入手机号");
			return;
		}
		if (StringUtil.isEmpty(password)) {
			Toastor.showSingletonToast(mContext, "请输入密码");
			return;
		}
		// The button is disabled so that more taps cannot start a second chain. Only onLoginFailed
		// re-enables it; on success it stays off while the screen finishes.
		mBtnLogin.setEnabled(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("password", password);
		HTTPUtils.postVolley(Constant.Url.USER_LOGIN, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoginFailed("登录失败，请检查网络");
			}

			@Override
			public void onResponse(String response) {
				parseUserData(response);
			}
		}, map);
	}

	private void parseUserData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Any status other than 200 stops the chain and shows the server's message.
			if (jsonObject.getInt("status") != 200) {
				onLoginFailed(jsonObject.getString("message"));
				return;
			}
			// Maps the "data" object to UserInfo; a null result means it could not be mapped.
			UserInfo userInfo = JsonUtil.getObject(jsonObject.getJSONObject("data").toString(), UserInfo.class);
			if (userInfo == null) {
				onLoginFailed("服务器数据解析失败");
				return;
			}
			// The token is saved before the chat login, so loadFriendList can read it from
			// preferences afterwards.
			SPUtils.saveString(mContext, "remember_token", userInfo.getRemember_token());
			MyApplication.setUserInfo(userInfo);
			connectEMChatServer(userInfo);
		} catch (JSONException e) {
			onLoginFailed("解析服务器数据失败~");
		}
	}

	/**
	 * 登录聊天服务器，成功后加载好友列表
	 */
	private void connectEMChatServer(final UserInfo userInfo) {
		// The chat SDK's callbacks may arrive off the UI thread, so both the success and error
		// paths switch back with runOnUiThread before touching views or starting activities.
		EMChatManager.getInstance().login(userInfo.getUsername(), userInfo.getEasemob_password(), new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The "" + concatenation means a null nickname becomes the text "null"
						// instead of passing null.
						EMChatManager.getInstance().updateCurrentUserNick("" + userInfo.getNickname());
						EMChatManager.getInstance().loadAllConversations();
						EaseUser currentUser = new EaseUser("" + userInfo.getUsername());
						// The size parameters are appended with "&", so the avatar URL must
						// already contain a query string.
						currentUser.setAvatar(userInfo.getAvatar_url() + "&width=100&height=100");
						DemoHelper.getInstance().setCurrentUser(currentUser);
						loadFriendList();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoginFailed("登陆聊天服务器失败！");
					}
				});
			}
		});
	}

	private void loadFriendList() {
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		// The token is added to the query as it is, without encoding, and is empty if none was
		// saved.
		HTTPUtils.getVolley(Constant.Url.FRIEND_LIST + "?remember_token=" + remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoginFailed("刷新好友列表失败");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// This endpoint signals success with the message "success", not with a status
					// field.
					if (!"success".equals(jsonObject.getString("message"))) {
						onLoginFailed(jsonObject.getString("message"));
						return;
					}
					// The old contacts are cleared before refilling, so friends who were removed
					// do not remain; if parsing throws partway, the list is left partly filled.
					DemoHelper.getInstance().getContactList().clear();
					JSONArray dataArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jsonData = dataArray.getJSONObject(i);
						UserInfo user = JsonUtil.getObject(jsonData.getJSONObject("member").toString(), UserInfo.class);
						// The lowercased username is the key in the contact map, so lookups must
						// use the lowercase form.
						String username = user.getUsername().toLowerCase();
						EaseUser easeUser = new EaseUser(username);
						easeUser.setUserId(user.getId());
						easeUser.setInitialLetter(jsonData.getString("letter"));
						easeUser.setAvatar(user.getAvatar_url() + "&width=100&height=100");
						easeUser.setNick("" + user.getNickname());
						DemoHelper.getInstance().getContactList().put(username, easeUser);
					}
					// The main screen opens only after every friend has been added to the contact
					// list.
					startActivity(new Intent(mContext, MainActivity.class));
					finish();
				} catch (JSONException e) {
					onLoginFailed("解析服务器数据失败~");
				}
			}
		});
	}

	/**
	 * Re-enables the login button, so the user can correct the input and try again.
	 */
	private void onLoginFailed(String msg) {
		mBtnLogin.setEnabled(true);
		Toastor.showSingletonToast(mContext, msg);
	}
}
