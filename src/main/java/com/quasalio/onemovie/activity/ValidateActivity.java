/*
 * Collects the registration phone number, verification code and password, and asks the server to
 * send a code. Getting a code takes two requests in a chain: the number is first posted to the
 * mobile-check endpoint, and only that request's success callback posts it to the auth endpoint
 * that sends the code. The Next button makes no request. It stores the three values in
 * MyApplication's static fields and opens the account-info screen.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第一步：验证手机号、获取验证码、设置密码，然后去填写资料
 */
public class ValidateActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtMobile;
	private EditText mEtCode;
	private EditText mEtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btnGetCode).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The number is read before the switch so both the get-code and next branches use the same
		// trimmed value. The back branch ignores it.
		final String mobile = mEtMobile.getText().toString().trim();
		switch (v.getId()) {
		case R.id.rlBack:
			finish();
			break;
		case R.id.btnGetCode:
			if (StringUtil.isEmpty(mobile)) {
				Toastor.showSingletonToast(mContext, "请输入手机号");
				return;
			}
			// 先检查手机号，可以注册再发送验证码
			post(Constant.Url.POST_CHECK_MOBILE, mobile, new Runnable() {
				@Override
				public void run() {
					// This request sits inside the first success callback, so a code is never
					// requested for a number the check step rejects.
					post(Constant.Url.USER_AUTH, mobile, new Runnable() {
						@Override
						public void run() {
							Toastor.showSingletonToast(mContext, "验证码已发送");
						}
					});
				}
			});
			break;
		case R.id.btnNext:
			String code = mEtCode.getText().toString().trim();
			String password = mEtPassword.getText().toString().trim();
			if (StringUtil.isEmpty(mobile) || StringUtil.isEmpty(code) || StringUtil.isEmpty(password)) {
				Toastor.showSingletonToast(mContext, "请填写手机号、验证码和密码");
				return;
			}
			// The values go to the next screen through static fields rather than Intent extras, so
			// they must be set before startActivity.
			MyApplication.mobile = mobile;
			MyApplication.password = password;
			MyApplication.captcha_code = code;
			startActivity(new Intent(mContext, EditAccountInfoActivity.class));
			break;
		}
	}

	/** 提交手机号，服务器返回成功时执行 onSuccess */
	private void post(String url, String mobile, Runnable onSuccess) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		postForStatus(url, map, onSuccess);
	}
}
