/*
 * Shows one image full screen, zooming out from the thumbnail's screen rectangle given in the
 * extras, and closes with a fade on a tap or back.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.drarenor.base.UILUtils;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.utils.WindowUtil;

/**
 * 查看大图：extra "imgUrl" 为图片链接，"locationX"、"locationY"、"width"、"height" 为小图在屏幕上的位置和大小，
 * 大图从那里放大到全屏。点击或返回关闭
 */
public class SpaceImageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_image_detail);
		ImageView imageView = (ImageView) findViewById(R.id.ivDetail);
		UILUtils.displayImage(getIntent().getStringExtra("imgUrl"), imageView, R.drawable.bg_default);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		int screenWidth = WindowUtil.getScreenWidth(this);
		int screenHeight = WindowUtil.getScreenHeight(this);
		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);
		// The animation is skipped if any size is missing or zero, which also avoids dividing by a
		// zero screen size.
		if (screenWidth > 0 && screenHeight > 0 && width > 0 && height > 0) {
			AnimationSet opening = new AnimationSet(true);
			// Scales from thumbnail size to full size around the top-left corner: a 300px-wide
			// thumbnail on a 1080px screen starts at about 0.28 of the width, and the translation
			// places that corner over the thumbnail.
			opening.addAnimation(new ScaleAnimation((float) width / screenWidth, 1f, (float) height / screenHeight, 1f));
			opening.addAnimation(new TranslateAnimation(getIntent().getIntExtra("locationX", 0), 0,
					getIntent().getIntExtra("locationY", 0), 0));
			opening.setDuration(300);
			imageView.startAnimation(opening);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so closing uses a fade instead of the default transition; back
		// presses reach this through finish too.
		overridePendingTransition(0, android.R.anim.fade_out);
	}
}
