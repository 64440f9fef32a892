/*
 * The base class for the app's activities. onCreate sets mContext, TAG and mApplication for
 * subclasses. postForStatus wraps a Volley POST whose JSON reply carries a status code. Three
 * methods show or hide the loading view and the load-error view, found by id in the content
 * layout. Subclasses must call super.onCreate before using these fields. The layout methods do
 * something only after setContentView has put those views in place, because before that the views
 * are null and are skipped.
 */
package com.quasalio.onemovie.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;

import com.android.volley.VolleyError;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.VolleyListener;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.utils.Toastor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 所有界面的基类：提供 mContext、TAG、mApplication，加载中/加载成功/加载失败三种布局的切换，
 * 以及按服务器 status 处理的 POST 请求
 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext;
	protected String TAG;
	protected MyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The runtime subclass's simple name, for example "LoginActivity", used as the log tag.
		TAG = getClass().getSimpleName();
		// The cast requires the app's Application class to be MyApplication; any other class
		// throws ClassCastException here.
		mApplication = (MyApplication) getApplication();
	}

	/**
	 * POST 请求：服务器返回 status 200 时执行 onSuccess，否则提示服务器的 message
	 */
	protected void postForStatus(String url, Map<String, String> params, final Runnable onSuccess) {
		HTTPUtils.postVolley(url, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure shows a fixed message and never runs onSuccess.
				Toastor.showSingletonToast(mContext, "网络有点问题");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only status 200 runs onSuccess; any other status shows the server's message.
					// If the status or message field is missing, a JSONException is thrown, which
					// leads to the parse-failure toast.
					if (jsonObject.getInt("status") == 200) {
						onSuccess.run();
					} else {
						Toastor.showSingletonToast(mContext, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(mContext, "解析服务器数据失败~");
				}
			}
		}, params);
	}

	/** 显示加载中布局 */
	public void showLoadingLayout() {
		switchLoadLayout(findViewById(R.id.rlLoading), findViewById(R.id.rlLoadError), View.VISIBLE, View.GONE);
	}

	/** 加载成功：隐藏加载中和加载失败布局 */
	public void showLoadSuccessLayout() {
		switchLoadLayout(findViewById(R.id.rlLoading), findViewById(R.id.rlLoadError), View.GONE, View.GONE);
	}

	/** 显示加载失败布局 */
	public void showLoadErrorLayout() {
		switchLoadLayout(findViewById(R.id.rlLoading), findViewById(R.id.rlLoadError), View.GONE, View.VISIBLE);
	}

	/**
	 * 切换两个布局的可见性。要显示的加载失败布局还是未展开的 ViewStub 时，界面自己没有展开它（它只能展开一次），
	 * 就在本次消息处理之后展开
	 */
	public static void switchLoadLayout(View loading, View error, int loadingVisibility, int errorVisibility) {
		// A layout without either view gives null for it, and that view is skipped.
		if (loading != null) {
			loading.setVisibility(loadingVisibility);
		}
		// When a stub is asked to hide, nothing is done, because a stub that has not been inflated
		// shows nothing.
		if (error instanceof ViewStub) {
			final ViewStub stub = (ViewStub) error;
			if (errorVisibility == View.VISIBLE) {
				stub.post(new Runnable() {
					@Override
					public void run() {
						// Inflating removes the stub from its parent, so this check prevents a
						// second inflate, which would throw, when two show-error requests are
						// posted before the first one runs.
						if (stub.getParent() != null) {
							stub.inflate();
						}
					}
				});
			}
		} else if (error != null) {
			error.setVisibility(errorVisibility);
		}
	}
}
