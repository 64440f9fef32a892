/*
 * A prompt shown when two users follow each other. It shows the other user's nickname and avatar
 * from the intent extras. Choosing chat opens ChatActivity with the "username" extra as its
 * "userId", and either choice closes the prompt.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.base.UILUtils;
import com.quasalio.onemovie.R;

/**
 * 互相关注成为好友时的提示框：extra "username"（环信id）、"nickname"、"faceUrl"。
 * 可以马上和对方聊天，或下次再说
 */
public class MeetDialogActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meet_dialog);
		((TextView) findViewById(R.id.tvMeet)).setText("你和" + getIntent().getStringExtra("nickname") + "互相关注了");
		// The size parameters are appended with "&", so the faceUrl must already contain a query
		// string.
		UILUtils.displayImage(getIntent().getStringExtra("faceUrl") + "&width=150&height=150",
				(ImageView) findViewById(R.id.ivFace), R.drawable.bg_default_solid_face);
		findViewById(R.id.rlChat).setOnClickListener(this);
		findViewById(R.id.rlNextTime).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlChat) {
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", getIntent().getStringExtra("username")));
		}
		// This runs for both buttons, so the prompt closes whether or not a chat was opened.
		finish();
	}
}
