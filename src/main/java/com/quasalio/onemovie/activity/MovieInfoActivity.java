/*
 * Shows one movie's details, fetched from the movie-info endpoint with the id extra and the saved
 * remember_token, and lets the user rate it, read comments and articles, view the poster large,
 * share it and toggle favorite. onCreate wires the clicks and calls loadMovie. A successful
 * response fills the views and sets mPosterUrl, mMovieName and mFavorited, which the click
 * handlers then read. A rating comes back through onActivityResult, which reloads the page so the
 * recalculated score shows. The favorite toggle posts to save or cancel and records the new state
 * as the result for the caller.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.MyRatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影片详情：extra "id" 为影片id。显示海报、片名、简介和评分；可以评分、看评论、看影评、收藏和分享。
 * 收藏或取消收藏后返回 Constant.Code.RESULT_LIKE / RESULT_UNLIKE
 */
public class MovieInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Serves as the request code for GradeActivity and also as the result code that activity must
	 * return before a reload happens.
	 */
	static final int REQUEST_GRADE = 32;

	private String mMovieId;
	/**
	 * Starts empty so the article screen gets a non-null name even before a load; replaced by the
	 * server's name.
	 */
	private String mMovieName = "";
	/**
	 * Stays null until the first successful load; onClick treats null as not loaded and ignores
	 * every action except back and retry.
	 */
	private String mPosterUrl;
	/**
	 * Last favorite state shown; favorite() sends the opposite of it.
	 */
	private boolean mFavorited;
	private ImageView mIvPoster;
	private TextView mTvScore, mTvFavorite;
	private MyRatingBar mRbScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_info);
		mMovieId = getIntent().getStringExtra("id");
		mIvPoster = (ImageView) findViewById(R.id.ivPoster);
		mTvScore = (TextView) findViewById(R.id.tvScore);
		mTvFavorite = (TextView) findViewById(R.id.tvFavorite);
		mRbScore = (MyRatingBar) findViewById(R.id.rbScore);
		// imgLoadError is included so tapping the error image retries the load.
		int[] clickable = {R.id.rlBack, R.id.rlShare, R.id.ivPoster, R.id.rlGrade, R.id.rlFavorite, R.id.rlArticle,
				R.id.tvCommentHot, R.id.tvCommentFollow, R.id.tvCommentNearby, R.id.imgLoadError};
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		loadMovie();
	}

	private void loadMovie() {
		// Each call shows the loading layout first and ends in either the success or the error
		// layout.
		showLoadingLayout();
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		HTTPUtils.getVolley(Constant.Url.MOVIE_INFO + "?id=" + mMovieId + "&remember_token=" + remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showLoadErrorLayout();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A non-200 status shows the error layout with the server's message; the views
					// keep whatever they showed before.
					if (jsonObject.getInt("status") != 200) {
						showLoadErrorLayout();
						Toastor.showSingletonToast(mContext, jsonObject.getString("message"));
						return;
					}
					JSONObject movie = jsonObject.getJSONObject("data");
					mMovieName = movie.getString("name");
					// Size parameters are later appended with &, so this stored URL is the base
					// for both the 300x450 thumbnail and the 600x900 large view.
					mPosterUrl = movie.getJSONObject("thumb").getString("url");
					((TextView) findViewById(R.id.tvTitle)).setText(mMovieName);
					((TextView) findViewById(R.id.tvName)).setText("VOL." + movie.getInt("number") + " " + mMovieName);
					((TextView) findViewById(R.id.tvContent)).setText(movie.getString("content").replace("|", "\n"));
					UILUtils.displayImage(mPosterUrl + "&width=300&height=450", mIvPoster, R.drawable.bg_default);
					showScore((float) movie.getDouble("score"));
					showFavorited(movie.getBoolean("favorited"));
					showLoadSuccessLayout();
				} catch (JSONException e) {
					showLoadErrorLayout();
					Toastor.showSingletonToast(mContext, "解析服务器数据失败~");
				}
			}
		});
	}

	/** 评分，满分 10 */
	private void showScore(float score) {
		// The bar shows whole stars out of five: a score of 7.8 becomes 3.9, truncated to 3 stars,
		// while the text shows 7.8分.
		mRbScore.setStar((int) (score / 2));
		mTvScore.setText(score + "分");
	}

	private void showFavorited(boolean favorited) {
		mFavorited = favorited;
		mTvFavorite.setText(favorited ? "已收藏" : "收藏");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GradeActivity must return REQUEST_GRADE as its result code with non-null data; any other
		// result leaves the page unchanged.
		if (requestCode == REQUEST_GRADE && resultCode == REQUEST_GRADE && data != null) {
			// 评分后电影的分数由后台重新计算
			loadMovie();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlBack) {
			finish();
			return;
		}
		if (v.getId() == R.id.imgLoadError) {
			loadMovie();
			return;
		}
		// Back and retry work at any time; other actions wait for a loaded movie and drop rapid
		// repeat taps.
		if (PreventDoubleClickUtil.isFastClick() || mPosterUrl == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.ivPoster:
			int[] location = new int[2];
			// The poster's screen position and size go to the image viewer so it can zoom from
			// that spot; the zero transition keeps the system animation from overlapping it.
			mIvPoster.getLocationOnScreen(location);
			startActivity(new Intent(this, SpaceImageDetailActivity.class).putExtra("imgUrl", mPosterUrl + "&width=600&height=900")
					.putExtra("locationX", location[0]).putExtra("locationY", location[1])
					.putExtra("width", mIvPoster.getWidth()).putExtra("height", mIvPoster.getHeight()));
			overridePendingTransition(0, 0);
			break;
		case R.id.rlGrade:
			startActivityForResult(new Intent(this, GradeActivity.class).putExtra("movieId", mMovieId), REQUEST_GRADE);
			break;
		case R.id.tvCommentHot:
			openComments("hot");
			break;
		case R.id.tvCommentFollow:
			openComments("follow");
			break;
		case R.id.tvCommentNearby:
			openComments("nearby");
			break;
		case R.id.rlArticle:
			startActivity(new Intent(this, ArticleActivity.class).putExtra("MovieName", mMovieName)
					.putExtra("MovieId", StringUtil.String2Int(mMovieId)));
			break;
		case R.id.rlFavorite:
			favorite();
			break;
		case R.id.rlShare:
			ShareUtil.shareMovie(this, mMovieId);
			break;
		default:
			break;
		}
	}

	private void openComments(String type) {
		startActivity(new Intent(this, MovieCommentsActivity.class).putExtra("movie_id", mMovieId).putExtra("type", type));
	}

	/** 收藏或取消收藏，结果交给等待它的界面 */
	private void favorite() {
		// Computed once so the endpoint, toast, label and result code all agree on the same target
		// state.
		final boolean favorite = !mFavorited;
		Map<String, String> map = new HashMap<String, String>();
		map.put("movie_id", mMovieId);
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		postForStatus(favorite ? Constant.Url.FAVORITE_SAVE : Constant.Url.FAVORITE_CANCEL, map, new Runnable() {
			@Override
			public void run() {
				Toastor.showSingletonToast(mContext, favorite ? "收藏成功" : "取消收藏成功");
				showFavorited(favorite);
				// setResult only records the code; the caller sees the last toggle's code when
				// this screen finishes.
				setResult(favorite ? Constant.Code.RESULT_LIKE : Constant.Code.RESULT_UNLIKE);
			}
		});
	}
}
