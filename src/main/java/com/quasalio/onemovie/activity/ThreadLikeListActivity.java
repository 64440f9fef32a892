/*
 * Lists the users who liked a post, fetched from the like-list endpoint for the threadId extra
 * with target type Thread, and opens a tapped user's profile. The first load and each retry from
 * the error image both show the loading layout and call loadLikes. The response either replaces
 * the whole list and shows the content layout, or shows the error layout with a toast.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.ThreadLikeData;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞过这条动态的人：extra "threadId" 为动态id，点击一行进入他的个人资料
 */
public class ThreadLikeListActivity extends BaseActivity {

	private QuickAdapter<ThreadLikeData> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thread_like_list);
		((TextView) findViewById(R.id.tvTitle)).setText("赞过的人");
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAdapter = new QuickAdapter<ThreadLikeData>(this, R.layout.item_thread_like) {
			@Override
			protected void convert(BaseAdapterHelper helper, ThreadLikeData item) {
				// Avatar URLs get size parameters appended with &, asking for a 100x100 image.
				helper.setImageUrl(R.id.iv_user, item.getMember().getAvatar_url() + "&width=100&height=100",
						R.drawable.bg_default_solid_face);
				helper.setText(R.id.tv_name, item.getMember().getNickname());
			}
		};
		ListView listView = (ListView) findViewById(R.id.lvLikes);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's item is read back from the adapter, so the tapped position maps to the
				// list last loaded.
				ThreadLikeData like = (ThreadLikeData) parent.getItemAtPosition(position);
				Intent intent = new Intent(ThreadLikeListActivity.this, PersonalActivity.class);
				// The profile screen takes the user id as a string.
				intent.putExtra("userId", StringUtil.Int2String(like.getMember().getId()));
				startActivity(intent);
			}
		});

		findViewById(R.id.imgLoadError).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingLayout();
				loadLikes();
			}
		});
		showLoadingLayout();
		loadLikes();
	}

	private void loadLikes() {
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		// A missing extra falls back to 0, which is still sent as target_id.
		int threadId = getIntent().getIntExtra("threadId", 0);
		HTTPUtils.getVolley(Constant.Url.LIKE_LIST + "?target_id=" + threadId + "&target_type=Thread&remember_token="
				+ remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showLoadErrorLayout();
				Toastor.showSingletonToast(mContext, "获取服务器数据失败~");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 200) {
						// replaceAll swaps the whole list, so a retry never duplicates rows.
						mAdapter.replaceAll(JsonUtil.getObjects(jsonObject.getString("data"), ThreadLikeData.class));
						showLoadSuccessLayout();
					} else {
						showLoadErrorLayout();
						Toastor.showSingletonToast(mContext, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					// Malformed or mistyped JSON leaves the previous rows in the adapter but shows
					// the error layout.
					showLoadErrorLayout();
					Toastor.showSingletonToast(mContext, "解析服务器数据失败~");
				}
			}
		});
	}
}
