/*
 * Shows one movie's comments of a given type in a pull-to-refresh list, fetched page by page from
 * the comment-list endpoint. initData reads the movie id and type from the intent, sets the title
 * and adapter, and requests the first page. Pulling down resets to page 1 and pulling up advances
 * the page, and both go through loadListData. LOADFLAG and pageId are shared between these
 * triggers and the asynchronous response handler, which uses the flag to choose messages and steps
 * pageId back when a load-more request fails. setCommentData binds each row, and its like button
 * posts to the like or unlike endpoint, then updates the row and its Comment in place.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.Comment;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.MyRatingBar;
import com.quasalio.onemovie.view.SlidingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影片评论页
 */
public class MovieCommentsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comment category from the intent. loadListData calls equals on it, so it must be non-null by
	 * the first request.
	 */
	private String mTypeStr;
	private String mMovieIdStr;

	// 加载更多所需参数
	private int pageId = 1; // 页码，从第几页开始
	/**
	 * Clock time of the last response, shown as the header's last-updated label on the next
	 * pull-down; it is null until a response arrives.
	 */
	private String timeStr;
	/**
	 * Query string starting with "?" that holds id, type and page; loadListData appends location
	 * and token to a local copy, not to this field.
	 */
	private String paramsStr = ""; // http请求参数
	private RelativeLayout mRLloading;
	private ViewStub mStubError;
	/**
	 * Inflated from mStubError on the first error and reused after that; null means no error view
	 * exists yet.
	 */
	private View mError;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mCommentsListView;
	private ILoadingLayout startLabels;
	private ILoadingLayout endLabels;  
	
	/**
	 * Accumulates every page loaded since the last pull-down; the adapter is refilled from it
	 * after each non-empty page.
	 */
	private List<Comment> commentDataList = null;
	private QuickAdapter<Comment> commentDataAdapter=null;
	/**
	 * Set just before each request and read back in the response callbacks to tell the three kinds
	 * of load apart.
	 */
	private int LOADFLAG = 0; // 0为初始化，1为刷新更多，2为加载更多
	
	private DateFormat dateFormat;
	private TextView tvTitle;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SlidingLayout(this);
		setContentView(R.layout.activity_comment_list);
		initView();
		initData();

	}

	/** 初始化布局控件 */
	private void initView() {
		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.rlBack).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down header and the pull-up footer, which the listener below wires
		// to onRefresh and onLoadMore.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// This proxy covers only the header (start true, end false); the next one covers only the
		// footer.
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新...");// 下拉达到一定距离时，显示的提示

		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新...");// 上拉达到一定距离时，显示的提示
		endLabels.setLoadingDrawable(null);
		mCommentsListView = mPullRefreshListView.getRefreshableView();
		// Pauses image loading while the list scrolls or flings, so row avatars load only once it
		// settles.
		mCommentsListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onLoadMore();
			}

		});

	}

	/** 初始化数据 */
	private void initData() {
		
		Intent intent = getIntent();
		
		// 影片ID
		mMovieIdStr = intent.getStringExtra("movie_id");
		// 评论类型（nearby、hot、follow）
		mTypeStr = intent.getStringExtra("type");
		//设置标题
		if ("nearby".equals(mTypeStr)) {
			tvTitle.setText("附近");
		} else if ("hot".equals(mTypeStr)) {
			tvTitle.setText("热门");
		} else if ("follow".equals(mTypeStr)) {
			tvTitle.setText("关注");
		} 
		
		commentDataList = new ArrayList<Comment>();
		
		commentDataAdapter = new QuickAdapter<Comment>(getApplicationContext(), R.layout.listitem_detail_comment_more,commentDataList) {
			@Override
			protected void convert(BaseAdapterHelper helper, Comment item) {
				setCommentData(helper ,item);
			}
		};

		mCommentsListView.setAdapter(commentDataAdapter);
		
		
		LOADFLAG = 0;
		// 请求参数
		paramsStr = "?id=" + mMovieIdStr + "&type=" + mTypeStr + "&page=" + pageId;

		showLoadingLayout(); // 显示正在加载中

		// 加载评论列表数据
		loadListData(paramsStr);
		mCommentsListView.requestFocus();

	}

	/**
	 * 加载评论列表数据
	 */
	private void loadListData(String params) {
		// The location suffix goes on this local copy only; for "nearby" the current coordinates
		// are read from mApplication on every request, including later pages.
		String paramsStr = params;
		if (mTypeStr.equals("nearby")) {
			paramsStr = params+"&longitude="+mApplication.getLongitude()+"&latitude="+mApplication.getLatitude();
		} 
		
		//获取token
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		
		// The token is appended with "&", so params must already begin with "?".
		String url = Constant.Url.MOVIE_COMMENT_LIST + paramsStr + "&remember_token="+remember_token;
		
		HTTPUtils.getVolley(url, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the increment from onLoadMore, so the next pull-up asks for the same page
				// again; initial and refresh loads always use page 1 and need no rollback.
				if (LOADFLAG == 2) {
					pageId = pageId - 1; // 这一页没有加载到，下次上拉再加载它
				}
				showLoadErrorLayout(); // 显示加载错误
				Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
				mPullRefreshListView.onRefreshComplete();

			}

			@Override
			public void onResponse(String response) {
				// "hh" formats a 12-hour clock, so morning and evening times look alike.
				timeStr = android.text.format.DateFormat.format("hh:mm:ss", new Date()).toString();
				try {
					JSONObject jsonobj = new JSONObject(response);
					int status = jsonobj.getInt("status");
					jsonobj.getString("message");

					if (status == 200) {
						//评论列表
						List<Comment> newsDataList = JsonUtil.getObjects(jsonobj.getString("data"), Comment.class);
						// 判断列表数据是否有返回值
						if (newsDataList.size() > 0) {
							// Every flag appends in the same way; a refresh starts from an empty
							// list only because onRefresh clears it before the request.
							switch (LOADFLAG) {
							case 0:
								// 初始化赋值到adapter
								commentDataList.addAll(newsDataList);
								break;
							case 1:
								// 刷新更多赋值到adapter
								commentDataList.addAll(newsDataList);
								break;
							case 2:
								// 加载更多赋值到adapter
								commentDataList.addAll(newsDataList);
								break;
							}
							commentDataAdapter.replaceAll(commentDataList);
							
							showLoadSuccessLayout(); // 显示加载成功
						} else {
							// An empty page does not step pageId back. For example, if page 3
							// comes back empty, the next pull-up asks for page 4.
							if (LOADFLAG == 0) {
								showLoadSuccessLayout(); // 显示加载成功
								Toastor.showSingletonToast(getApplicationContext().getApplicationContext(), "当前电影没有评论数据哦~");

							} else if (LOADFLAG == 1) {
								Toastor.showSingletonToast(getApplicationContext().getApplicationContext(), "已经是最新数据咯~");
							} else if (LOADFLAG == 2) {
								Toastor.showSingletonToast(getApplicationContext().getApplicationContext(), "没有更多内容咯~");
							}
						}
					} else {
						if (LOADFLAG == 2) {
							pageId = pageId - 1;
						}
						showLoadErrorLayout(); // 显示加载错误
						Toastor.showSingletonToast(getApplicationContext(), jsonobj.getString("message"));
					}
					mPullRefreshListView.onRefreshComplete();
				} catch (JSONException e) {
					showLoadErrorLayout(); // 显示加载错误
					Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
					mPullRefreshListView.onRefreshComplete();
				} 
				mPullRefreshListView.onRefreshComplete();

			}
		});
	}
	
	/**
	 * 评论信息
	 */
	private void setCommentData(BaseAdapterHelper helper,final Comment item) {
		//评论人信息
		com.alibaba.fastjson.JSONObject member = item.getMember();
		// Member fields are applied only when the member object has entries, and each field is
		// null-checked on its own.
		if (member.size()!=0) {
			String nickname = member.getString("nickname");
			String gender = member.getString("gender");
			com.alibaba.fastjson.JSONObject avatar = member.getJSONObject("avatar");
			if (avatar!=null) {
				// The size parameters are joined with "&" to request a 100 by 100 image.
				String imgUrl = avatar.getString("url")+"&width=100"+"&height=100";
				helper.setRoundedImageUrl(R.id.imgFace, imgUrl,10);
			}
			if (nickname!=null) {
				helper.setText(R.id.tvName, nickname);
			}
			if (gender!=null) {
				// Any non-null gender other than "Man" gets the woman icon.
				if ("Man".equals(gender)) {
					helper.setImageResource(R.id.imgSex, R.drawable.ic_sex_man);
				} else {
					helper.setImageResource(R.id.imgSex, R.drawable.ic_sex_woman);
				}
			}
			
		}
		//进入个人中心
		helper.setOnClickListener(R.id.imgFace, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),PersonalActivity.class).putExtra("userId", ""+item.getMember_id()));
			}
		});
		
		//是否已经点了赞
		if (item.isLiked()) {
			//已经点赞
			helper.setImageResource(R.id.imgLove, R.drawable.ic_detail_love_yellow);
		} else {
			helper.setImageResource(R.id.imgLove, R.drawable.ic_detail_love);
		}
		helper.setOnClickListener(R.id.rlLove,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("target_id",""+ item.getId());
				map.put("target_type","MovieComment");
				
				String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
				map.put("remember_token", remember_token);
				// The like state is read from the Comment at tap time, and the response handlers
				// update that Comment, so the same button toggles between like and unlike.
				if (item.isLiked()) {
					likeCommentCancel(helper ,item ,map);
				} else {
					likeCommentSave(helper ,item ,map);
				}
			}
		});
		
		//评分
		MyRatingBar ratingBar = helper.getView(R.id.ratingBar1);
		ratingBar.setClickable(false);
		// Scores come on a ten-point scale and are halved; for example, "7" becomes 3.5, and the
		// int cast shows 3 stars.
		float score = Float.valueOf(item.getScore())/2;
		ratingBar.setStar((int)(score));
		//内容
		helper.setText(R.id.tvContent, item.getContent());
		helper.setText(R.id.tvLove, ""+item.getLike_count());
	}
	/**
	 * 点赞评论
	 */
	private void likeCommentSave(final BaseAdapterHelper helper, final Comment item, HashMap<String, String> map) {
		String  url = Constant.Url.LIKE_SAVE;
		
		HTTPUtils.postVolley(url, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					int status = jsonobj.getInt("status");
					String message = jsonobj.getString("message");
					String data = jsonobj.getString("data");
					// Only status 200 changes the icon, count and Comment, but the server's
					// message is toasted for every response that parses.
					if (status==200) {
						// The "data" field is itself JSON text that carries the new like count.
						JSONObject obj = new JSONObject(data);
						int count = obj.getInt("count");
						helper.setImageResource(R.id.imgLove, R.drawable.ic_detail_love_yellow);
						item.setLiked(true);
						item.setLike_count(count);
						helper.setText(R.id.tvLove, ""+count);
					}
					Toastor.showSingletonToast(getApplicationContext(), ""+message);
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(),"获取数据失败");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getApplicationContext(), "网络有点糟糕哦~");
			}
		}, map);
		
	}
	

	/**
	 * 取消点赞评论
	 */
	private void likeCommentCancel(final BaseAdapterHelper helper,final Comment item, HashMap<String, String> map) {
		String  url = Constant.Url.LIKE_CANCLE;
		
		HTTPUtils.postVolley(url, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					int status = jsonobj.getInt("status");
					String message = jsonobj.getString("message");
					String data = jsonobj.getString("data");
					if (status==200) {
						JSONObject obj = new JSONObject(data);
						int count = obj.getInt("count");
						helper.setImageResource(R.id.imgLove, R.drawable.ic_detail_love);
						item.setLiked(false);
						item.setLike_count(count);
						helper.setText(R.id.tvLove, ""+count);
					}
					Toastor.showSingletonToast(getApplicationContext(), ""+message);
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(),"获取数据失败");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getApplicationContext(), "网络有点糟糕哦~");
			}
		}, map);
	}


	/** 刷新更多 */
	private void onRefresh() {
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
		// 清空数据
		commentDataList.clear();
		pageId = 1;
		// 请求参数
		paramsStr = "?id=" + mMovieIdStr + "&type=" + mTypeStr + "&page=" + pageId;
		LOADFLAG = 1;
		loadListData(paramsStr);
	}

	/** 加载更多 */
	private void onLoadMore() {
		// Incremented before the request; the failure paths in loadListData decrement it again.
		pageId = pageId + 1;
		paramsStr = "?id=" + mMovieIdStr + "&type=" + mTypeStr + "&page=" + pageId;
		LOADFLAG = 2;
		loadListData(paramsStr);
	}


	/** 显示加载成功 */
	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		// Each show method hides or reveals the spinner and the error view only when needed; the
		// error view may not exist yet.
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}

	}

	/** 显示加载中 */
	@Override
	public void showLoadingLayout() {
		super.showLoadingLayout();
		if (!mRLloading.isShown()) {
			mRLloading.setVisibility(View.VISIBLE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLoadErrorLayout() {
		super.showLoadErrorLayout();
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError == null) {

			// A ViewStub can be inflated only once, so later errors reuse mError and only make it
			// visible.
			mError = mStubError.inflate();

			ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);
			imgLoadingError.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the error image shows the spinner and reloads from page 1 as a
					// refresh.
					showLoadingLayout();
					onRefresh();

				}
			});
		} else {
			mError.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			finish();
			break;

		default:
			break;
		}

	}

}
