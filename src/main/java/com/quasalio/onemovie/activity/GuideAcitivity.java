/*
 * Shows a full-screen guide image chosen by the "guide_activity" extra, and closes on a tap
 * anywhere.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quasalio.onemovie.R;

/**
 * 首次进入某界面时的引导：extra "guide_activity" 说明是哪个界面（THREADACTIVITY、CARDACTIVITY、HOMEACTIVITY），
 * 显示该界面的引导图，点击任意处关闭
 */
public class GuideAcitivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		String guide = getIntent().getStringExtra("guide_activity");
		// The thread guide is the default, so "THREADACTIVITY", any unknown value and a missing
		// extra all show it.
		int image = R.drawable.ic_guide_thread_content;
		// equals is called on the constant, so a null extra does not throw.
		if ("CARDACTIVITY".equals(guide)) {
			image = R.drawable.ic_guide_card_content;
		} else if ("HOMEACTIVITY".equals(guide)) {
			image = R.drawable.ic_guide_home_content;
		}
		((ImageView) findViewById(R.id.ivGuide)).setImageResource(image);
		findViewById(R.id.rlGuide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
