/*
 * The last step of sign-up. The user can skip straight to MainActivity, or submit an inviter's
 * code. The code is posted together with the saved remember_token through postForStatus, and only
 * a status-200 reply moves on. Both ways finish this screen, so Back does not return to it.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册最后一步：填写邀请人的邀请码（可跳过），然后进入主界面
 */
public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtUserNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		mEtUserNo = (EditText) findViewById(R.id.et_user_no);
		findViewById(R.id.btnCommit).setOnClickListener(this);
		findViewById(R.id.btnSkip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than Skip is handled as the commit button.
		if (v.getId() == R.id.btnSkip) {
			startMainActivity();
			return;
		}
		String userNo = mEtUserNo.getText().toString().trim();
		if (StringUtil.isEmpty(userNo)) {
			Toastor.showSingletonToast(mContext, "请输入邀请码");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_no", userNo);
		// The token is the one saved at login; if none is saved, an empty string is sent.
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		postForStatus(Constant.Url.POST_CHECK_USER_NO, map, new Runnable() {
			@Override
			public void run() {
				// Reached only for status 200; any other reply leaves the user on this screen with
				// the server's message.
				startMainActivity();
			}
		});
	}

	private void startMainActivity() {
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}
}
