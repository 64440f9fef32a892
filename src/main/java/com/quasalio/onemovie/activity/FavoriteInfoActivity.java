/*
 * Shows a saved favorite's poster image and HTML content, both passed in through the launching
 * intent, and opens the movie's detail screen when the poster is tapped. initView must run before
 * initData, because initData writes into the image and text views that initView looks up.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drarenor.base.UILUtils;

public class FavoriteInfoActivity extends BaseActivity implements View.OnClickListener {
	String movieId,imgUrl,contentStr;

	private RelativeLayout rlBack;
	private ImageView ivMovie;
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置滑动关闭
		new SlidingLayout(this);

		setContentView(R.layout.activity_favorite);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		movieId = intent.getStringExtra("movieId");
		// Without a movie id the screen closes at once, and the return skips the image load and
		// text binding.
		if(movieId == null){
			Toastor.showSingletonToast(getApplicationContext(),"该收藏已经不在地球上啦~");
			finish();
			return;
		}
		imgUrl = intent.getStringExtra("imgUrl");
		contentStr = intent.getStringExtra("content");
		Log.e("FavoriteInfoActivity", "movieId"+ movieId+"imgUrl"+imgUrl+"contentStr"+contentStr);
		// The poster is requested with fixed size parameters appended to the URL. Only a completed
		// load sets the bitmap, so a failure leaves the view as laid out.
		UILUtils.loadImage(imgUrl+"&width=136&height=200", new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				ivMovie.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
		// The content is parsed as HTML, so markup from the caller is rendered rather than shown
		// as plain text.
		tvContent.setText(Html.fromHtml(contentStr));
	}

	private void initView() {
		rlBack = (RelativeLayout)findViewById(R.id.rlBack);
		rlBack.setOnClickListener(this);
		ivMovie = (ImageView)findViewById(R.id.ivMovie);
		ivMovie.setOnClickListener(this);

		tvContent = (TextView)findViewById(R.id.tvContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rlBack:
				finish();
				break;
			// Opens the movie details with the same id under the key id, then closes this screen
			// so that going back skips it.
			case R.id.ivMovie:
				Intent intent = new Intent(this, MovieInfoActivity.class);
				intent.putExtra("id", movieId); //传递参数
				startActivity(intent);//Activity跳转
				finish();
				break;
		}
	}
}
