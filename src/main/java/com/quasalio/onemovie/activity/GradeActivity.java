/*
 * Collects a star rating and a text comment for one movie and posts them to the comment-save
 * endpoint. onCreate binds the views and routes taps on the confirm and cancel containers to
 * onClick. For confirm, onClick requires a nonzero rating, non-blank text and a network connection
 * before it calls submitComment. submitComment builds the form map from the rating, the movie id
 * in the launching intent, optional coordinates and the stored token. On a "success" message it
 * returns the rating to the caller and closes the screen.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.android.volley.VolleyError;
import com.quasalio.emoji.view.EmojiEditText;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.utils.Toastor;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.NetWorkUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeActivity extends BaseActivity implements View.OnClickListener{

	private EmojiEditText mEditText;
    private ImageView mImgConfirm;
    private ImageView mImgCancle;
	private RatingBar mRatingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);
		mImgConfirm = (ImageView) findViewById(R.id.imgConfirm);
		findViewById(R.id.rlConfirm).setOnClickListener(this);
		mImgCancle = (ImageView) findViewById(R.id.imgCancle);
		mEditText = (EmojiEditText) findViewById(R.id.editText1);
		findViewById(R.id.rlCancel).setOnClickListener(this);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlConfirm:
			// Forwards the container tap to the confirm icon, so any click listener on the icon
			// also runs before validation.
			mImgConfirm.callOnClick();
			if(mRatingBar.getRating()==0){
				Toastor.showSingletonToast(getApplicationContext(),"评分不能为零");
				return;
			}
			//过滤掉左右空格后判断是否为空
			if("".equals(mEditText.getText().toString().trim())){
				Toastor.showSingletonToast(getApplicationContext(), "评论内容不能为空");
				return;
			}
			
			if (NetWorkUtils.isConnected(this)) {
				// Zero stands for "no location" here; submitComment sends coordinates only when
				// both values are nonzero.
				double longitude = 0;
				double latitude = 0;
				if (mApplication!=null) {
					
					 longitude = mApplication.getLongitude();
					 latitude = mApplication.getLatitude();
					 
				}
				Toastor.showSingletonToast(getApplicationContext(), "提交中...");
				submitComment(longitude, latitude);
			}else{
				Toastor.showSingletonToast(getApplicationContext(), "网络环境异常，提交失败");
			}
			
			break;
		case R.id.rlCancel:
			mImgCancle.callOnClick();
			finish();
			break;
		}
	}

	/**
	 * 提交评论
	 */
	private void submitComment(double longitude, double latitude) {
		//电影评分
		float rating = mRatingBar.getRating()*2;
		HashMap<String, String> map = new HashMap<String, String>();
		String movie_id = getIntent().getStringExtra("movieId");
		// The id comes from the "movieId" extra and is sent through string concatenation, so a
		// missing extra goes out as the text "null".
		map.put("id", ""+movie_id);
		// The star value is doubled before sending, e.g. 3.5 stars is sent as "7.0".
		map.put("score", ""+rating);
		// Both coordinates are sent together or not at all; a zero in either one drops both.
		if (longitude!=0 && latitude!=0) {
			map.put("longitude", ""+longitude);
			map.put("latitude", ""+latitude);
		}
		map.put("content", ""+mEditText.getText().toString().trim());
		//获取token
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		map.put("remember_token", ""+remember_token);
		String  url = Constant.Url.MOVIE_COMMENT_SAVE;
		HTTPUtils.postVolley(url, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				Log.e(TAG, "onResponse: "+response);
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(response);
					String message = jsonobj.getString("message");
					// Only the "message" field decides the outcome; any other value, or a response
					// that is not valid JSON, shows the failure toast and keeps the screen open.
					if ("success".equals(message)) {
						Toastor.showSingletonToast(getApplicationContext(), "提交评论成功");
						//将返回的评分值赋值给详情页
						GradeActivity.this.setResult(MovieInfoActivity.REQUEST_GRADE, new Intent(GradeActivity.this,MovieInfoActivity.class).putExtra("score", mRatingBar.getRating()));
						finish();
					}else {
						Toastor.showSingletonToast(getApplicationContext(), "提交评论失败") ;
					}
					
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(), "提交评论失败") ;
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getApplicationContext(), "提交评论失败") ;
			}
		}, map);
		
	}

}
