/*
 * Shows a movie review for the id passed in the launching intent. onCreate reads the extras,
 * blanks the views in initView, then fetches the review with Volley in initArticle. The response
 * callback fills the title, author line, HTML body, star rating and optional still image. It shows
 * a toast when no review exists. A network error finishes the activity, but a parse error only
 * shows a toast. Back and share clicks go through a fast-click filter.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.ArticleInfo;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.MyRatingBar;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity implements View.OnClickListener {

	private String mMovieName = "";
	/**
	 * Stays -1 when the intent has no MovieId extra, and is sent to the server as is.
	 */
	private int mMovieId = -1;
	private TextView tvTitle, tvAuthor, tvContent;
	private ImageView imStill;
	private MyRatingBar mrbScore;
	private boolean  isClick = true;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_article);
		new SlidingLayout(this);
		Intent intent = getIntent();
		mMovieName = intent.getStringExtra("MovieName");
		mMovieId = intent.getIntExtra("MovieId", -1);
		initView();
		initArticle();
	}

	private void initArticle() {
		final String url = Constant.Url.GET_ARTICLE_INFO + "?id=" + mMovieId;
		HTTPUtils.getVolley(url, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(ArticleActivity.this, "网络有点糟糕哦～");
				ArticleActivity.this.finish();
			}

			@Override
			public void onResponse(String response) {
				Log.e(TAG, "onResponse:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing key or a JSON null both count as no review; the views keep the
					// blanks set in initView.
					if (jsonObject.isNull("data")) {
						Toastor.showSingletonToast(ArticleActivity.this, "该电影没有影评哦～");
						mrbScore.setVisibility(View.INVISIBLE);
						return;
					}
					String data = jsonObject.getString("data");
					// An empty data string is treated the same as a missing one.
					if (data == null || data.equals("")) {
						Toastor.showSingletonToast(ArticleActivity.this, "该电影没有影评哦～");
						mrbScore.setVisibility(View.INVISIBLE);
						return;
					}
					ArticleInfo article = JsonUtil.getObject(data,
							ArticleInfo.class);
					tvTitle.setText(article.getTitle());
					tvAuthor.setText(article.getAuthor() + " 评论 电影 " + mMovieName);
					tvContent.setText(Html.fromHtml(article.getContent()));
					// The score is halved and then truncated: 7.0 gives 3.5, which becomes 3
					// stars.
					mrbScore.setStar((int) (article.getScore() / 2.0F));
					String thumb = article.getThumb();
					// The literal text "null" is also rejected, and the still image then stays
					// invisible.
					if (thumb == null || thumb.equals("null")
							|| thumb.equals("")) {
						return;
					}
					// thumb is itself a JSON object string; if it has no url key, the
					// JSONException lands in the catch below.
					JSONObject json = new JSONObject(thumb);
					thumb = json.getString("url");
					// Height and width parameters are appended with '&', so they extend the query
					// string already on the url.
					UILUtils.displayImage(thumb + "&height=225&width=150",
							imStill, R.drawable.bg_img_default, null);
					imStill.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					// Any fields set before the failure stay on screen, and the activity stays
					// open.
					Toastor.showSingletonToast(ArticleActivity.this, "解析服务器数据失败了～");
				}
			}
		});
	}

	private void initView() {
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlShare).setOnClickListener(this);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvAuthor = (TextView) this.findViewById(R.id.tv_author);
		tvContent = (TextView) findViewById(R.id.tv_content);
		imStill = (ImageView) this.findViewById(R.id.im_still);
		mrbScore = (MyRatingBar) this.findViewById(R.id.rb_score);
		// These placeholders stay until a response fills them, or for good if no review arrives.
		tvTitle.setText("");
		tvAuthor.setText("");
		tvContent.setText("");
		imStill.setVisibility(View.INVISIBLE);
		mrbScore.setStar(0);
	}

	@Override
	public void onClick(View v) {
		// Clicks that the utility reports as fast are dropped entirely.
		if (!PreventDoubleClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.rlBack:
				finish();
				break;
			case R.id.rlShare:
				if(isClick){
					isClick = false;
					// Shares the movie id converted to a string, using the application context.
					ShareUtil.shareMovieArticle(getApplicationContext(), StringUtil.Int2String(mMovieId));
					isClick = true;
				} else{
					return;
				}
				break;
			default:
				break;
			}
		}
	}

}
