/*
 * Settings hub whose rows open subscreens, a password dialog, an upgrade check or logout. Back
 * works at any time; other rows ignore rapid repeat taps. The password change validates locally
 * before posting and closes its dialog only in the success callback. Logout sends the server
 * request without waiting, then clears the chat session, the saved token and the app-wide user
 * info, and restarts at the registration screen in a new task.
 */
package com.quasalio.onemovie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarenor.base.PackageUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UpgradeUtils;
import com.easemob.chat.EMChatManager;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.Toastor;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置：修改密码、意见反馈、黑名单、版本检查和退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.Current_version) + " "
				+ PackageUtils.getCurrVersionName(this));
		// All rows share onClick; ids outside this list get no listener.
		int[] rows = {R.id.rlBack, R.id.rlModifyPassword, R.id.rlSuggestion, R.id.rlBlacklist, R.id.rlVersion, R.id.btnLogout};
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlBack) {
			finish();
			return;
		}
		if (PreventDoubleClickUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.rlModifyPassword:
			showModifyPassword();
			break;
		case R.id.rlSuggestion:
			startActivity(new Intent(this, SuggestionActivity.class));
			break;
		case R.id.rlBlacklist:
			startActivity(new Intent(this, BlackListActivity.class));
			break;
		case R.id.rlVersion:
			UpgradeUtils.getInstance().checkUpgrade(this, Constant.Url.VERSION_UPDATE);
			break;
		case R.id.btnLogout:
			logout();
			break;
		default:
			break;
		}
	}

	/** 修改密码：原密码、新密码和确认密码，先在本地检查 */
	private void showModifyPassword() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.layout_modify_password);
		final EditText etOld = (EditText) dialog.findViewById(R.id.etOldPassword);
		final EditText etNew = (EditText) dialog.findViewById(R.id.etNewPassword);
		final EditText etConfirm = (EditText) dialog.findViewById(R.id.etConfirmPassword);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = etOld.getText().toString().trim();
				String newPassword = etNew.getText().toString().trim();
				String confirm = etConfirm.getText().toString().trim();
				// Checks run in order, so only the first problem is reported: empty old or new
				// password, then empty confirmation, then a mismatch.
				if (oldPassword.isEmpty() || newPassword.isEmpty()) {
					Toastor.showSingletonToast(mContext, getString(R.string.Password_cannot_be_empty));
				} else if (confirm.isEmpty()) {
					Toastor.showSingletonToast(mContext, getString(R.string.Confirm_password_cannot_be_empty));
				} else if (!newPassword.equals(confirm)) {
					Toastor.showSingletonToast(mContext, getString(R.string.Two_input_password));
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("old_password", oldPassword);
					map.put("new_password", newPassword);
					map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
					// Only the success callback dismisses the dialog, so otherwise it stays open
					// with the typed input.
					postForStatus(Constant.Url.POST_MODIFY_PSW, map, new Runnable() {
						@Override
						public void run() {
							Toastor.showSingletonToast(mContext, "密码修改成功");
							dialog.dismiss();
						}
					});
				}
			}
		});
		dialog.show();
	}

	/** 退出登录：通知服务器；不论服务器如何答复，都退出聊天，清除登录信息，回到注册登录页 */
	private void logout() {
		Map<String, String> map = new HashMap<String, String>();
		// The token is put into the map before it is overwritten below, so the logout request
		// still carries it.
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		// The callback is empty: the local logout below runs immediately, whatever the reply.
		postForStatus(Constant.Url.POST_LOGOUT, map, new Runnable() {
			@Override
			public void run() {
			}
		});
		EMChatManager.getInstance().logout();
		SPUtils.saveString(getApplicationContext(), "remember_token", "");
		MyApplication.setUserInfo(null);
		startActivity(new Intent(mContext, RegisterActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}
}
