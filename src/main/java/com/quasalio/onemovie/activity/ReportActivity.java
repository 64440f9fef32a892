/*
 * Submits a report about a post, a user or a video comment, with the reason taken from the checked
 * radio button's label. Whatever target ids the intent carries go into the request. After the
 * success callback, a username extra also removes that user from the chat contacts, and the screen
 * finishes with Constant.Code.RESULT_OK.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.drarenor.base.SPUtils;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.Toastor;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报：extra 为 "thread_id"（动态），或 "user_id" 和 "username"（用户），或 "video_comment_id"（视频评论）。
 * 选择原因后提交，成功后返回 Constant.Code.RESULT_OK；举报用户时同时取消关注，删除环信好友
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra names copied into the request unchanged; every one present is sent, so one report can
	 * carry several targets.
	 */
	private static final String[] TARGETS = {"thread_id", "user_id", "video_comment_id"};

	private RadioGroup mRgReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		((TextView) findViewById(R.id.tvTitle)).setText("举报");
		mRgReason = (RadioGroup) findViewById(R.id.rgReason);
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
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
		int checked = mRgReason.getCheckedRadioButtonId();
		// -1 is RadioGroup's value for no selection.
		if (checked == -1) {
			Toastor.showSingletonToast(mContext, "请选择举报原因");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String target : TARGETS) {
			if (getIntent().hasExtra(target)) {
				map.put(target, getIntent().getStringExtra(target));
			}
		}
		// The reason sent is the visible button text.
		map.put("reason", ((RadioButton) findViewById(checked)).getText().toString());
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		postForStatus(Constant.Url.POST_REPORT, map, new Runnable() {
			@Override
			public void run() {
				Toastor.showSingletonToast(mContext, "举报成功，我们会尽快处理");
				String username = getIntent().getStringExtra("username");
				// Only user reports carry a username; a failed contact removal is logged and the
				// report still finishes as successful.
				if (username != null) {
					try {
						EMContactManager.getInstance().deleteContact(username);
					} catch (EaseMobException e) {
						LogUtil.error("ReportActivity::取消关注，就删除好友->失败");
					}
				}
				setResult(Constant.Code.RESULT_OK);
				finish();
			}
		});
	}
}
