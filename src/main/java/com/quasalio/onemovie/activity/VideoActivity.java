/*
 * Plays the video named by the "videoPath" extra as soon as the activity is created. A
 * MediaController is attached so the user gets play, pause and seek controls.
 */
package com.quasalio.onemovie.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quasalio.onemovie.R;

/**
 * 全屏播放视频：extra "videoPath" 为视频的网址或本地路径，带播放控制条。返回关闭
 */
public class VideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoPath")));
		videoView.start();
	}
}
