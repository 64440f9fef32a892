/*
 * Lists the point-earning tasks returned by the server, leaving out the two invite tasks, and
 * shows the user's current points from the application-wide user info. The rl_get_point area opens
 * a popup for entering an invitation code. Confirming sends the code with the stored token. A
 * status-200 reply carrying data updates both the on-screen total and the shared UserInfo, so
 * onResume later shows the same value. The invite-friend area opens InviteFriendActivity.
 */
package com.quasalio.onemovie.activity.point;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.IntegralTaskBean;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.PopupUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnPointActivity1 extends BaseActivity implements View.OnClickListener {

	private TextView mTvTitle;
	private ListView mListView;
	private TextView mTvIntegral;
	private RelativeLayout mPopLayout;

	private QuickAdapter<IntegralTaskBean> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constructed with this activity before setContentView; the instance is not kept in a
		// field.
		new SlidingLayout(this);
		setContentView(R.layout.activity_earn_point1);
		initView();
		initData();
	}

	private void initData() {
		doGetListDatas();
	}

	private void doGetListDatas() {

		String remember_token = SPUtils.getString(getApplicationContext(),
				"remember_token");
		HTTPUtils.getVolley(Constant.Url.GET_INTEGRAL_TASK + "?remember_token="+remember_token,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toastor.showSingletonToast(getApplicationContext(),
								"获取服务器数据失败~");
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							// message and data are read before the status check, so a reply
							// without either falls into the catch and shows the generic toast
							// instead of msg.
							String msg = jsonObject.getString("message");
							String data = jsonObject.getString("data");
							if (status == 200) {
								List<IntegralTaskBean> list = JsonUtil
										.getObjects(data,IntegralTaskBean.class);
								// An empty list leaves the adapter's existing rows untouched;
								// otherwise the filtered list replaces them.
								if(list.size()>0){
									Iterator<IntegralTaskBean> it=list.iterator();
									// Entries are removed through the iterator, which allows
									// dropping them mid-loop; calling list.remove here would throw
									// ConcurrentModificationException.
									while(it.hasNext()){
										IntegralTaskBean bean=it.next();
										// A task whose key is null throws here and is reported
										// through the catch below.
										if(bean.getKey().equals("invite_activation")||bean.getKey().equals("invite_register")){
											it.remove();
										}
									}
									mAdapter.replaceAll(list);
								}
									
							} else {
								Toastor.showSingletonToast(
										getApplicationContext(), msg);
							}
						} catch (Exception e) {
							Toastor.showSingletonToast(getApplicationContext(),
									"获取任务说明失败~");
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a total changed elsewhere is shown again; the ""
		// prefix makes the int text rather than a resource id for setText.
		mTvIntegral.setText(""
				+ MyApplication.getUserInfo().getIntegral());
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("如何赚积分");
		mPopLayout = (RelativeLayout) findViewById(R.id.rlPopBackground);

		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rl_get_point).setOnClickListener(this);
		findViewById(R.id.rl_invite_friend).setOnClickListener(this);
		mTvIntegral = (TextView) findViewById(R.id.tv_my_integral);
		mListView = (ListView) findViewById(R.id.mListView);
		mAdapter = new QuickAdapter<IntegralTaskBean>(mContext,
				R.layout.listitem_integral_task) {
			@Override
			protected void convert(BaseAdapterHelper helper, IntegralTaskBean item) {
				TextView tv_title = helper.getView(R.id.tv_title);
				TextView tv_score = helper.getView(R.id.tv_score);
				TextView tv_content = helper.getView(R.id.tv_content);
				ImageView iv_status = helper.getView(R.id.iv_status);
				tv_title.setText(item.getTitle() + "");
				tv_score.setText("+" + item.getScore() + "积分");
				tv_content.setText(item.getRemark() + "");
				int status = item.getStatus();
				// Both branches set visibility and colour because rows are recycled; status 0
				// means not yet done, and any other value shows the status icon and greys the
				// title.
				if(status==0){//待完成
					iv_status.setVisibility(View.GONE);
					tv_title.setTextColor(getResources().getColor(R.color.black));
				}else{
					iv_status.setVisibility(View.VISIBLE);
					tv_title.setTextColor(getResources().getColor(R.color.grey_text));
				}
			}
		};
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			finish();
			break;
		case R.id.rl_get_point:
			showEditCodeGetPoint(v);
			break;
		case R.id.rl_invite_friend:
			startActivity(new Intent(this,InviteFriendActivity.class));
			break;
		}
	}

	private void showEditCodeGetPoint(View v) {
		// Popup size comes from dimension resources, so it scales with screen density.
		int width=getResources().getDimensionPixelSize(R.dimen.dimen_400_dip); 
		int height=getResources().getDimensionPixelSize(R.dimen.dimen_230_dip); 
		View nameView = getLayoutInflater().inflate(
				R.layout.layout_edit_integral, null);
		final PopupWindow popupWindow = PopupUtils.showPopup(this,
				v, nameView, width,height, mPopLayout);

		final EditText etCode = (EditText) nameView.findViewById(R.id.et_code);
		nameView.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		nameView.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Whitespace is trimmed, and the popup closes at once without waiting for
						// the request's result.
						String code = etCode.getText().toString().trim();
						getIntegralInvited(code);
						popupWindow.dismiss();
					}
				});

	}

	private void getIntegralInvited(String code) {

		String remember_token = SPUtils.getString(getApplicationContext(),
				"remember_token");
		// The code is passed through StringUtil.String2Int before being placed in the query, so it
		// is sent in that converted form.
		HTTPUtils.getVolley(Constant.Url.GET_INTEGRAL_INVITE + "?invitation_code=" + StringUtil.String2Int(code)
				+ "&remember_token="
				+ remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getApplicationContext(), "网络错误");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("message");
					// The server message is shown for every parseable reply, whether or not it
					// succeeded.
					Toastor.showSingletonToast(getApplicationContext(), msg);
					if (status == 200
							&& jsonObject.has("data")) {
						String data = jsonObject.getString("data");
						// data holds a JSON object as text, so it is parsed again to read
						// integral.
						int integral = new JSONObject(data).getInt("integral");
						mTvIntegral.setText(""+integral);
						UserInfo userInfo=MyApplication.getUserInfo();
						userInfo.setIntegral(integral);
						// Writing the new total back to the shared UserInfo keeps later onResume
						// calls consistent with it.
						MyApplication.setUserInfo(userInfo);
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(),
							"JSON未知错误");
					e.printStackTrace();
				}
			}
		});
	}

}
