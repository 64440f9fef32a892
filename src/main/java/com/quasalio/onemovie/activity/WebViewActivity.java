/*
 * Shows a CommonBean's title in the title bar and loads its URL in a WebView with JavaScript
 * enabled. Back, from either the title-bar button or the device key, goes through onBackPressed.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.CommonBean;
import com.quasalio.onemovie.constant.Constant;

/**
 * 网页：extra Constant.ExtraKey.TYPE_BEAN 为 CommonBean，标题显示在标题栏，网址在 WebView 中打开。
 * 返回时先在网页的历史中后退，没有历史时关闭
 */
public class WebViewActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		CommonBean bean = (CommonBean) getIntent().getSerializableExtra(Constant.ExtraKey.TYPE_BEAN);
		((TextView) findViewById(R.id.tvTitle)).setText(bean.getTitle());
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app. That is what gives canGoBack a page history to walk.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(bean.getUrl());
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
