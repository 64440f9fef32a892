/*
 * Shows a static page whose only action is the back row closing the screen.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.view.View;

import com.quasalio.onemovie.R;

/**
 * 红包：只有带返回的标题栏
 */
public class RedPaperActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_paper);
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
