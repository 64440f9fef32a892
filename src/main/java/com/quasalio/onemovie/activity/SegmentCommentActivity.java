/*
 * Shows a paged list of comments for one video and lets the user post, reply to, like, copy,
 * report and delete comments. onCreate runs initView and then initData, which attaches the adapter
 * to mCommentList and requests page 1. The first successful response fills the list with marker
 * rows: a hot header, then hot comments or a hot-empty marker, then a new header, then new
 * comments or a new-empty marker. Later pulls from the bottom only append new comments.
 * mCommentList is the adapter's data, newItemPosition is where freshly posted comments are
 * inserted, and mReplyId decides whether the next submission is a reply.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.emoji.view.EmojiEditText;
import com.quasalio.emoji.view.EmojiTextView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Member;
import com.quasalio.onemovie.bean.VideoComment;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.KeyBoardUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.TimeUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频评论
 */
public class SegmentCommentActivity extends BaseActivity implements OnClickListener {

	// Layouts
	private RelativeLayout mRLloading;
	/**
	 * Inflated only on the first error into mError, which stays null until then; the show*Layout
	 * methods check for that null.
	 */
	private ViewStub mStubError;
	private View mError;

	// ListView
	private List<VideoComment> mCommentList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mLvNewComments;
	/**
	 * Taken from the "key_videoid" extra and stays null if the extra is missing; it is sent as the
	 * video id in both the list and submit requests.
	 */
	private String mVideoIdStr;
	private QuickAdapter<VideoComment> mCommentsAdapter;
	private EmojiEditText mEtComment;
	private ImageView mIvCommentVideo;
	private TextView mTvSendComment;

	/**
	 * Page most recently requested. It starts at 1 because initData asks for page 1. onLoadMore
	 * increments it before each request, and failed non-first loads decrement it so the next pull
	 * asks for the same page again.
	 */
	private int pageId = 1;
	private String paramsStr = "";
	/**
	 * 0 means a plain comment. The reply dialog sets it to the target comment id, and tapping
	 * iv_comment_movie2 resets it to 0.
	 */
	private int mReplyId = 0; // 回复评论id

	/**
	 * True until the first successful page arrives. It decides whether the header and marker rows
	 * are built and whether a failed load rolls pageId back.
	 */
	private boolean isLoadFlag = true;
	/**
	 * Index just after the "new" header row. Example: hot header (0), two hot comments (1, 2), new
	 * header (3) gives 4. With no hot comments: hot header (0), hot-empty marker (1), new header
	 * (2) gives 3.
	 */
	private int newItemPosition = 0; // 更新评论位置

	private ILoadingLayout startLabels;
	private ILoadingLayout endLabels;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SlidingLayout is built with the activity context, and the instance is not kept in a
		// field.
		new SlidingLayout(mContext);
		// The layout must be set before initView because initView looks up its views.
		setContentView(R.layout.activity_comment_list);
		
		initView();
		
		// initView must run first, because initData attaches the adapter to the list view that
		// initView takes from the pull-to-refresh widget.
		initData();
	}

	private void initView() {
		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);
		
		findViewById(R.id.rlBack).setOnClickListener(this);

		mLvNewComments = (ListView) findViewById(R.id.lv_new_comments);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the bottom is enabled, so the start labels below are configured but
		// this mode never shows them; pulling up is the only gesture that loads data.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		// 刷新标题
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示

		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新...");
		// Removes the loading image from the bottom indicator, so only its text labels show.
		endLabels.setLoadingDrawable(null);

		// Replaces the view found by R.id.lv_new_comments; from here on mLvNewComments is the
		// widget's inner ListView, and the adapter and listeners are attached to it.
		mLvNewComments = mPullRefreshListView.getRefreshableView();
		// Image loading is paused while the list is dragged and while it flings, which keeps
		// scrolling smooth.
		mLvNewComments.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull-up requests the next page.
						onLoadMore();
					}
				});

		mIvCommentVideo = (ImageView) findViewById(R.id.iv_comment_movie2);
		mIvCommentVideo.setOnClickListener(this);
		mEtComment = (EmojiEditText) findViewById(R.id.et_comment2);
		mTvSendComment = (TextView) findViewById(R.id.tv_send_commet2);
		mTvSendComment.setOnClickListener(this);
	}

	

	private void initData() {
		Intent receiveIntent = getIntent();
		if(receiveIntent.hasExtra("key_videoid")) {
			mVideoIdStr =receiveIntent.getStringExtra("key_videoid");
		}
		
		mCommentList = new ArrayList<VideoComment>();
		// Each row uses one layout for both marker rows and real comments; setCommentData switches
		// the parts on or off.
		mCommentsAdapter = new QuickAdapter<VideoComment>(mContext, R.layout.listitem_detail_comment_two,
				mCommentList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final VideoComment item) {
				setCommentData(helper, item);
			}
		};
		mLvNewComments.setAdapter(mCommentsAdapter);
		mLvNewComments.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the parent's item lookup instead of indexing mCommentList, because the
				// pull-to-refresh ListView can add header views that shift the positions.
				VideoComment videoComment = (VideoComment) parent
						.getItemAtPosition(position);
				// Marker rows are not comments, so tapping them opens no dialog.
				if (videoComment.isComment())
					showCommentDialog(videoComment);
			}
		});

		// pageId is already 1, so this first request matches it.
		paramsStr = "?id=" + mVideoIdStr + "&page=1";
		showLoadingLayout();
		loadCommentListData(paramsStr);
		
		// Gives focus to the list rather than to the comment field when the screen opens.
		mLvNewComments.requestFocus();
	}
	/**
	 * params must already start with "?id=...&page=N", because the token is appended with "&". The
	 * login token is read from preferences on each call.
	 */
	private void loadCommentListData(String params) {
		String remember_token = SPUtils.getString(mContext.getApplicationContext(),
			    "remember_token");

		HTTPUtils.getVolley(Constant.Url.VIDEW_COMMENT_LIST + params
				+ "&remember_token=" + remember_token,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Only later pages roll back. The first load keeps pageId at 1, so a retry
						// still asks for page 1.
						if (!isLoadFlag) {
							pageId--; // 这一页没有加载到，下次上拉再加载它
						}
						showLoadErrorLayout();
						// Stops the bottom refreshing indicator so the user can pull again.
						mPullRefreshListView.onRefreshComplete();
						Toastor.showSingletonToast(mContext.getApplicationContext(),
								"获取服务器数据失败~");
					}

					@Override
					public void onResponse(String arg0) {
						mPullRefreshListView.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// Only status 200 counts as success. Any other status shows the
							// server's "message" text and the error layout.
							int code = jsonObject.getInt("status");
							if (code == 200) {
								showLoadSuccessLayout();
								// "data" is read as a string and parsed again into an object
								// holding the "hot" and "list" arrays.
								JSONObject jsonOjbectData = new JSONObject(
										jsonObject.getString("data"));
								// 获取最热评论
								List<VideoComment> hotCommentList = JsonUtil
										.getObjects(
												jsonOjbectData.getString("hot"),
												VideoComment.class);

								// 获取最新评论
								List<VideoComment> newCommentlist = JsonUtil
										.getObjects(jsonOjbectData
												.getString("list"),
												VideoComment.class);

								// The first successful page builds the section structure. Clearing
								// the flag here makes every later page take the append-only
								// branch.
								if (isLoadFlag) {
									isLoadFlag = false;
									VideoComment videoCommentHot = new VideoComment();
									videoCommentHot.setShowHot(true);
									mCommentList.add(videoCommentHot);
									if (hotCommentList.size() > 0) {
										mCommentList.addAll(hotCommentList);
									} else {
										VideoComment videoCommentHotNull = new VideoComment();
										videoCommentHotNull.setShowHotNull(true);
										mCommentList.add(videoCommentHotNull);
									}

									VideoComment videoCommentNew = new VideoComment();
									videoCommentNew.setShowNew(true);
									mCommentList.add(videoCommentNew);
									// Recorded after the new header is added, so the index points
									// at the first new comment, or at the new-empty marker.
									newItemPosition = mCommentList.size();
									if (newCommentlist.size() > 0) {
										mCommentList.addAll(newCommentlist);
									} else {
										VideoComment videoCommentNewNull = new VideoComment();
										videoCommentNewNull.setShowNewNull(true);
										mCommentList.add(videoCommentNewNull);
									}
								}else{
									// Later pages contribute only their "list" comments, and any
									// "hot" array is ignored. An empty page adds nothing.
									mCommentList.addAll(newCommentlist);
								}
								
								mCommentsAdapter.replaceAll(mCommentList);
								
								// addAll has already copied the references into mCommentList, so
								// clearing these parsed lists does not remove rows.
								hotCommentList.clear();
								newCommentlist.clear();
							} else {
								if (!isLoadFlag) {
									pageId--;
								}
								showLoadErrorLayout();
								Toastor.showSingletonToast(mContext.getApplicationContext(), jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							showLoadErrorLayout();
							Toastor.showSingletonToast(
									mContext.getApplicationContext(),
									"获取服务器数据失败~");
						}
					}
				});
	}

	/**
	 * Rows are recycled, so every visibility toggle sets both the visible and the hidden state;
	 * otherwise a reused row could keep a header or comment body from an earlier item.
	 */
	private void setCommentData(BaseAdapterHelper helper, final VideoComment item) {
		if (item.isShowHot()) {
			helper.setVisible(R.id.tv_hot, true);
		} else {
			helper.setVisible(R.id.tv_hot, false);
		}

		if (item.isShowHotNull()) {
			helper.setVisible(R.id.tv_hot_null, true);
		} else {
			helper.setVisible(R.id.tv_hot_null, false);
		}

		if (item.isShowNew()) {
			helper.setVisible(R.id.tv_new, true);
		} else {
			helper.setVisible(R.id.tv_new, false);
		}

		if (item.isShowNewNull()) {
			helper.setVisible(R.id.tv_new_null, true);
		} else {
			helper.setVisible(R.id.tv_new_null, false);
		}

		if (item.isComment()) {
			helper.setVisible(R.id.rl_item_comment, true);
		} else {
			helper.setVisible(R.id.rl_item_comment, false);
		}

		if (item.isComment()) {
			// 处理头像和昵称
			Member member = item.getMember();
			if (member != null) {
				String nickname = member.getNickname();
				String gender = member.getGender();

				// Size parameters are appended with "&", so the avatar URL is expected to already
				// carry a query string; 10 is the corner radius.
				helper.setRoundedImageUrl(R.id.imgFace, member.getAvatar_url()
						+ "&width=100&height=100", 10);
				if (!TextUtils.isEmpty(nickname)) {
					helper.setText(R.id.tvName, nickname);
				}
				if (!TextUtils.isEmpty(gender)) {
					// Any non-empty gender other than "Man" shows the woman icon.
					if ("Man".equals(gender)) {
						helper.setImageResource(R.id.imgSex,
								R.drawable.ic_sex_man);
					} else {
						helper.setImageResource(R.id.imgSex,
								R.drawable.ic_sex_woman);
					}
				}
			}
			// 处理评论时间
			String time = TimeUtil.getTimeString(item.getCreated_at());
			helper.setText(R.id.tv_comment_time, time);

			helper.setOnClickListener(R.id.imgFace, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, PersonalActivity.class)
							.putExtra("userId", "" + item.getMember_id()));
				}
			});

			// 处理点赞事件
			if (item.getLiked()) {
				helper.setImageResource(R.id.imgLove,
						R.drawable.ic_detail_love_yellow);
			} else {
				helper.setImageResource(R.id.imgLove,
						R.drawable.ic_detail_love);
			}

			// Reads item.getLiked() at click time, so the same button toggles between save and
			// cancel after each successful response updates the item.
			helper.setOnClickListener(R.id.rlLove, new OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("target_id", "" + item.getId());
					map.put("target_type", "VideoComment");
					String remember_token = SPUtils.getString(
							mContext.getApplicationContext(),
							"remember_token");
					map.put("remember_token", remember_token);
					if (item.getLiked()) {
						// 取消点赞操作
						likeCommentCancel(helper, item, map);
					} else {
						// 点赞操作
						likeCommentSave(helper, item, map);
					}
				}
			});

			// 处理评论内容
			textColorDifferent(item.getContent(),
					helper.getView(R.id.tvContent));

			// Shows the like count from the item; the like handlers update both the item and this
			// text.
			helper.setText(R.id.tvLove, "" + item.getLike_count());
		}
	}

	/**
	 * Updates the tapped row directly through the captured helper and also stores the liked flag
	 * and the server's count on the item, so a later rebind of the row shows the same state.
	 */
	private void likeCommentSave(final BaseAdapterHelper helper, final VideoComment item, HashMap<String, String> map) {
		HTTPUtils.postVolley(Constant.Url.LIKE_SAVE, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(mContext, "网络有点糟糕哦~");
			}

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int code = jsonObject.getInt("status");
					String msg = jsonObject.getString("message");
					String data = jsonObject.getString("data");
					if (code == 200) {
						JSONObject jsonOjbectData = new JSONObject(data);
						int mCount = jsonOjbectData.getInt("count");
						helper.setImageResource(R.id.imgLove,
								R.drawable.ic_detail_love_yellow);
						item.setLiked(true);
						item.setLike_count(mCount);
						helper.setText(R.id.tvLove, "" + mCount);
					}
					// The server message is toasted for any status, not only on success.
					Toastor.showSingletonToast(mContext, "" + msg);
				} catch (JSONException e) {
					Toastor.showSingletonToast(mContext, "获取数据失败");
					e.printStackTrace();
				}
			}
		}, map);
	}

	/**
	 * Mirror of likeCommentSave. On status 200 it clears the liked flag and takes the count
	 * returned by the server.
	 */
	private void likeCommentCancel(final BaseAdapterHelper helper, final VideoComment item, HashMap<String, String> map) {
		HTTPUtils.postVolley(Constant.Url.LIKE_CANCLE,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toastor.showSingletonToast(mContext, "网络有点糟糕哦~");
					}

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int code = jsonObject.getInt("status");
							String msg = jsonObject.getString("message");
							String data = jsonObject.getString("data");
							if (code == 200) {
								JSONObject jsonOjbectData = new JSONObject(data);
								int mCount = jsonOjbectData.getInt("count");
								helper.setImageResource(R.id.imgLove,
										R.drawable.ic_detail_love);
								item.setLiked(false);
								item.setLike_count(mCount);
								helper.setText(R.id.tvLove, "" + mCount);
							}
							Toastor.showSingletonToast(mContext, "" + msg);
						} catch (JSONException e) {
							Toastor.showSingletonToast(mContext, "获取数据失败");
							e.printStackTrace();
						}
					}
				}, map);
	}

	/**
	 * 开始刷新
	 */
	private void onRefresh() {
	}

	/**
	 * 加载更多
	 */
	private void onLoadMore() {
		// Incremented before the request. The error paths in loadCommentListData undo this for
		// non-first pages.
		pageId++;
		paramsStr = "?id=" + mVideoIdStr + "&page=" + pageId;
		loadCommentListData(paramsStr);
	}

	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		// Calls the superclass first, then hides this screen's own loading and error views.
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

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
		// A ViewStub can be inflated only once, so the inflated view is cached in mError and later
		// errors only make it visible again.
		if (mError == null) {
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError
					.findViewById(R.id.imgLoadError);
			imgLoadingError.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry listener is attached only once, at first inflation.
					showLoadingLayout();
					onRefresh();
				}
			});
		} else {
			mError.setVisibility(View.VISIBLE);
		}
	}

	private void showCommentDialog(final VideoComment videoComment) {

		boolean isOwnComment = false;
		// Compares the logged-in user's id with the comment author's id. Own comments offer
		// delete, copy and cancel; other users' comments offer reply, copy, report and cancel.
		if (MyApplication.getUserInfo().getId() == videoComment.getMember_id()) {
			isOwnComment = true;
		}

		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);

		// 自定义dialog的显示ui界面
		View mDialogView = getLayoutInflater().inflate(
				R.layout.layout_dialog_comment, null);
		dialog.setContentView(mDialogView);
		dialog.setCanceledOnTouchOutside(true);
		// 设置Dialog的显示宽度
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		int dialogWidth = getResources().getDimensionPixelSize(
				R.dimen.dimen_200_dip);
		// Fixes the dialog width to the dimen_200_dip resource, converted to pixels.
		p.width = dialogWidth;
		dialog.getWindow().setAttributes(p);

		RelativeLayout rlCommentReply = (RelativeLayout) mDialogView
				.findViewById(R.id.rl_comment_reply);
		RelativeLayout rlCommentCopy = (RelativeLayout) mDialogView
				.findViewById(R.id.rl_comment_copy);
		RelativeLayout rlCommentReport = (RelativeLayout) mDialogView
				.findViewById(R.id.rl_comment_report);
		RelativeLayout rlCommentDelete = (RelativeLayout) mDialogView
				.findViewById(R.id.rl_comment_delete);
		RelativeLayout rlCommentCancle = (RelativeLayout) mDialogView
				.findViewById(R.id.rl_comment_cancle);

		if (isOwnComment) {
			rlCommentReport.setVisibility(View.GONE);
			rlCommentReply.setVisibility(View.GONE);
		} else {
			rlCommentDelete.setVisibility(View.GONE);
		}

		// 事件监听
		rlCommentReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Sets reply mode so the next submitComment sends reply_id. The field is cleared
				// and the hint names the comment's author.
				mReplyId = videoComment.getId();
				mEtComment.setText("");
				mEtComment.setHint("回复" + videoComment.getMember().getNickname()
						+ "：");
				mEtComment.requestFocus();
				KeyBoardUtil.getInstance(SegmentCommentActivity.this).show();
			}
		});

		rlCommentCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager cmb = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the raw comment text, without the styling applied by textColorDifferent.
				cmb.setText(videoComment.getContent());
				Toastor.showSingletonToast(mContext, "复制成功");

			}
		});

		rlCommentReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("video_comment_id",
						StringUtil.Int2String(videoComment.getId()));
				startActivity(intent);
			}
		});

		rlCommentDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteComment(videoComment.getId());
			}
		});

		rlCommentCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Sends the login token and the comment id. On status 200 it removes the comment locally
	 * instead of reloading the page.
	 */
	private void deleteComment(final int comment_id) {
		String remember_token = SPUtils.getString(mContext,
				"remember_token");

		Map<String, String> map = new HashMap<String, String>();
		map.put("remember_token", remember_token);
		map.put("id", StringUtil.Int2String(comment_id));

		HTTPUtils.postVolley(Constant.Url.POST_VIDEO_COMMENT_REMOVE, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(mContext, "删除失败");
			}

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int code = jsonObject.getInt("status");
					String msg = jsonObject.getString("message");
					if (code == 200) {
						Toastor.showSingletonToast(mContext, msg);

						// Removes every entry with a matching id, so a comment listed in both the
						// hot and new sections disappears from both.
						for (Iterator it = mCommentList.iterator(); it
								.hasNext();) {
							VideoComment videoComment = (VideoComment) it.next();
							if (videoComment.getId() == comment_id) {
								it.remove();
							}
						}
						mCommentsAdapter.replaceAll(mCommentList);

					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(mContext, "删除失败");
				}
			}
		}, map);
	}
	
	private void submitComment(String content) {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", mVideoIdStr);
		map.put("content", content);
		// reply_id is sent only when a reply target is set; 0 means a top-level comment.
		if (mReplyId != 0)
			map.put("reply_id", StringUtil.Int2String(mReplyId));
		map.put("remember_token", "" + SPUtils.getString(mContext,"remember_token"));

		HTTPUtils.postVolley(Constant.Url.VIDEO_COMMENT_SUBMIT_POST, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// The send button was disabled in onClick, so it is enabled again on both failure
				// and success.
				mTvSendComment.setClickable(true);
				Toastor.showSingletonToast(mContext, "提交评论失败");
			}

			@Override
			public void onResponse(String arg0) {
				mTvSendComment.setClickable(true);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					String msg = jsonObject.getString("message");
					int code = jsonObject.getInt("status");
					String data = jsonObject.getString("data");
					if (code == 200) {
						mEtComment.setText("");
						mEtComment
								.setHint(getString(R.string.s_hint_comment));
						Toastor.showSingletonToast(mContext, msg);

						// The server's "data" is read as the created comment and inserted locally
						// without reloading the list.
						VideoComment videoComment = JsonUtil.getObject(data,
								VideoComment.class);
						// Before the first page loads, the list is empty and newItemPosition is 0,
						// so the bounds check avoids reading a missing item. Example: hot header,
						// hot-empty, new header, new-empty gives newItemPosition 3; the new-empty
						// marker at 3 is removed, and the new comment takes its place.
						if (newItemPosition < mCommentList.size() && !mCommentList.get(newItemPosition).isComment()) { // 列表没加载到时是空的
							if (mCommentList.get(newItemPosition).isShowNewNull()) {
								mCommentList.remove(newItemPosition);
							}
						}
						// Puts the new comment at the top of the "new" section, just below its
						// header.
						mCommentList.add(newItemPosition, videoComment);
						mCommentsAdapter.replaceAll(mCommentList);

					} else {
						Toastor.showSingletonToast(mContext, msg);
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(mContext, "提交评论失败");
					e.printStackTrace();
				}
			}
		}, map);

	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides the soft keyboard after the default back handling.
		KeyBoardUtil.getInstance(this).hide();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			KeyBoardUtil.getInstance(this).hide();
			finish();
			break;

		case R.id.iv_comment_movie2:
			// Leaves reply mode: clears the field and restores the default hint.
			mReplyId = 0;
			mEtComment.setText("");
			mEtComment.setHint(getString(R.string.s_hint_comment));
			break;

		case R.id.tv_send_commet2:
			// Disabled at once so repeated taps cannot send duplicates while a request is in
			// flight; it is enabled again right away if the text is empty.
			mTvSendComment.setClickable(false);
			String content = mEtComment.getText().toString();
			if(StringUtil.isEmpty(content)) {
				Toastor.showSingletonToast(mContext, getString(R.string.s_comment_null));
				mTvSendComment.setClickable(true);
			} else {
				KeyBoardUtil.getInstance(SegmentCommentActivity.this).hide();
				submitComment(content);
			}
			break;
		default:
			break;
		}
	}
	
	public void textColorDifferent(String myString, EmojiTextView tv) {
		if (myString.contains("@") && myString.contains(":")) {
			String author = "@";
			String theme = ":";

			SpannableString spannableString = new SpannableString(myString);
			int len = myString.length();
			int startPosition = myString.indexOf(author);
			// 只取"@"之后的第一个":"
			int endPosition = myString.indexOf(theme, startPosition);
			// Happens when every ":" comes before the "@", for example "a:b@c", so the text is
			// shown unstyled.
			if (endPosition < 0) {
				tv.setText(myString);
				return;
			}
			LogUtil.error("len:" + len + "---startPosition:" + startPosition
					+ "---endPosition:" + endPosition);

			spannableString.setSpan(new TextAppearanceSpan(
					getApplicationContext(), R.style.myTextStyleYellow),
					startPosition, endPosition,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// When the text starts with "@", this span is empty (0 to 0).
			spannableString.setSpan(new TextAppearanceSpan(
					getApplicationContext(), R.style.myTextStyleContent), 0,
					startPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(
					getApplicationContext(), R.style.myTextStyleContent),
					endPosition, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannableString, BufferType.SPANNABLE);
		} else {
			tv.setText(myString);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets paging state and empties both the backing list and the adapter as the activity is
		// destroyed.
		pageId = 1;
		mCommentList.clear();
		mCommentsAdapter.clear();
	}
}
