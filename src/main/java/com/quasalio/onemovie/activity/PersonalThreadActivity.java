/*
 * Shows one user's posts in a pull-to-refresh list, fetched five per page from the thread-list
 * endpoint. onCreate reads the user id and title, initView wires the views, pull handlers and
 * pixel sizes, and initData builds the row adapter and starts the first load. loadListData appends
 * each page to threadDataList and rebuilds the adapter from it. LOADFLAG records whether the
 * request is the first load, a refresh or a load-more, so the response handlers can pick the toast
 * and step the page back on failure. Each row sizes a picture grid from the screen width and
 * handles like toggling plus opening the profile, comment, share and like-list screens, while
 * three show methods switch the loading, error and success overlays.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Picture;
import com.quasalio.onemovie.bean.ThreadData;
import com.quasalio.onemovie.bean.ThreadLikeData;
import com.quasalio.onemovie.bean.ThreadLikeRoot;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.WindowUtil;
import com.quasalio.onemovie.view.SlidingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button and its own item listener for opening a
 * tapped post's details.
 */
public class PersonalThreadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mLvContent;
	private RelativeLayout mRLloading;
	private ViewStub mStubError;
	private View mError;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Page number for load-more: reset to 1 on refresh, raised before each load-more request and
	 * lowered again when that request gets a network error or a non-200 status.
	 */
	private int mPageInt = 1;
	private String mStrTitle;
	/**
	 * Backing list that the row adapter is rebuilt from; it is created in initView, so initView
	 * must run before initData passes it to the adapter.
	 */
	private List<ThreadData> threadDataList = null;
	private QuickAdapter<ThreadData> threadDataAdapter = null;
	private DateFormat dateFormat; // 拿到请求网络的时间
	private String timeStr;

	private String paramsStr = ""; // 请求参数
	/**
	 * Kind of request in flight: 0 for the first load, 1 for pull-down refresh, 2 for load-more;
	 * the response handlers read it to choose the toast and whether to roll back mPageInt.
	 */
	private int LOADFLAG = 0; // 初始化加载
	private ILoadingLayout startLabels;
	private ILoadingLayout endLabels;
	/**
	 * Shared by every row: it is cleared when a like request starts and set again on error or
	 * response, so only one like or unlike request runs at a time across the whole list.
	 */
	private boolean isChangeableFlagLove = true;
	/**
	 * Screen width plus the padding and spacing below, all in pixels, feed the picture-grid size
	 * formulas in the row adapter.
	 */
	private int screenWidth = 0;
	private int cornerSize;
	private int paddingSize;
	private int extraSpacingSize;
    private TextView tvTitle;
	private String userId;
    private String likeUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SlidingLayout(this);
		setContentView(R.layout.activity_thread_personal);

		// Both extras are read with getSerializableExtra and cast to String, so callers must put
		// them as strings under the keys "userid" and "title".
		userId = (String) getIntent().getSerializableExtra("userid");
		mStrTitle = (String) getIntent().getSerializableExtra("title");
		Log.e(TAG, "mStrTitle:" + mStrTitle);

		// Order matters: initView creates threadDataList and mLvContent, which initData hands to
		// the adapter and uses to start the first load.
		initView();
		initData();
	}

	private void initData() {
		// Row adapter for posts; convert fills one row and attaches every per-row listener,
		// capturing helper and item so each listener acts on its own post.
		threadDataAdapter = new QuickAdapter<ThreadData>(this,
				R.layout.listitem_moviedom_picture, threadDataList) {

			@Override
			protected void convert(final BaseAdapterHelper helper,
					final ThreadData item) {
				// An empty avatar URL stays empty; otherwise a width and height of 70 are appended
				// with & as extra query arguments.
				String strHead = "";
				if (TextUtils.isEmpty(item.getMember().getAvatar_url())) {
					strHead = "";
				} else {
					strHead = item.getMember().getAvatar_url() + "&width="
							+ StringUtil.Int2String(70) + "&height="
							+ StringUtil.Int2String(70);
				}
				helper.setRoundedImageUrl(R.id.iv_user, strHead, cornerSize);
				helper.setOnClickListener(R.id.iv_user,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!PreventDoubleClickUtil.isFastClick()) {
									 Intent intent = new Intent(context,
									 PersonalActivity.class);
									 // PersonalActivity receives the poster's id as a string under
									 // "userId".
									 intent.putExtra("userId", StringUtil
									 .Int2String(item.getMember().getId()));
									 startActivity(intent);
								}
							}
						});
				helper.setText(R.id.tv_name, item.getMember().getNickname());
				helper.setText(R.id.tv_time,
						StringUtil.StringSplitTime(item.getCreated_at()));

				// Grid height and text visibility are reset first so values set for another post
				// do not stay on these views.
				final GridView gvPictures = helper.getView(R.id.gvPictures);
				ViewGroup.LayoutParams gvParams = gvPictures.getLayoutParams();
				gvParams.height = 0;
				gvPictures.setLayoutParams(gvParams);
				TextView tvContent = helper
						.getView(R.id.tv_content);
				tvContent.setVisibility(View.VISIBLE);

				// A null picture list skips the grid, leaving its height at 0, and lets the text
				// run to 8 lines.
				if (item.getPictures() != null) {
					final int picturesCount = item.getPictures().size();
					// 添加相应的图片数据
					QuickAdapter<Picture> threadPicturesAdapter = new QuickAdapter<Picture>(
							PersonalThreadActivity.this,
							R.layout.item_image_threadinfo, item.getPictures()) {

						@Override
						protected void convert(BaseAdapterHelper helper,
								Picture item) {
							ImageView ivGvItemPicture = helper
									.getView(R.id.iv_threadinfo);

							ViewGroup.LayoutParams ivParams = ivGvItemPicture
									.getLayoutParams();
							// Cell height per picture count. For example, with screenWidth 1080,
							// padding 30 and spacing 15: one picture gives 1020, two give 502
							// (1005 / 2), three give 330 (990 / 3), four give 502 as for two, and
							// more than four fall back to the full single width.
							switch (picturesCount) {
							case 1:
								ivParams.height = screenWidth - paddingSize * 2;
								break;
							case 2:
								ivParams.height = (screenWidth - paddingSize
										* 2 - extraSpacingSize) / 2;
								break;
							case 3:
								ivParams.height = (screenWidth - paddingSize
										* 2 - extraSpacingSize * 2) / 3;
								break;
							case 4:
								ivParams.height = (screenWidth - paddingSize
										* 2 - extraSpacingSize) / 2;
								break;

							default:
								ivParams.height = screenWidth - paddingSize * 2;
								break;
							}

							ivGvItemPicture.setLayoutParams(ivParams);

							helper.setImageUrl(ivGvItemPicture, item.getUrl()
									+ "&width=" + StringUtil.Int2String(500)
									+ "&height=" + StringUtil.Int2String(500),
									R.drawable.bg_default);
						}
					};

					// Grid height follows the cells. Four pictures use two columns, and their grid
					// height of screenWidth - 2*padding - spacing is twice the cell height before
					// integer division, so it holds two rows. Five or more use one column at
					// single-cell height.
					switch (picturesCount) {
					// An empty picture list keeps the grid at zero height but still goes on to the
					// text handling below.
					case 0:
						gvParams.height = 0;
						break;
					case 1:
						gvPictures.setNumColumns(1);
						gvParams.height = screenWidth - paddingSize * 2;
						break;
					case 2:
						gvPictures.setNumColumns(2);
						gvParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize) / 2;
						break;
					case 3:
						gvPictures.setNumColumns(3);
						gvParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize * 2) / 3;
						break;
					case 4:
						gvPictures.setNumColumns(2);
						gvParams.height = screenWidth - paddingSize * 2
								- extraSpacingSize;
						break;
					default:
						gvPictures.setNumColumns(1);
						gvParams.height = screenWidth - paddingSize * 2;
						break;
					}

					gvPictures.setLayoutParams(gvParams);
					gvPictures.setAdapter(threadPicturesAdapter);
					// The grid is made non-clickable, unpressed and disabled so its cells do not
					// react to presses themselves.
					gvPictures.setClickable(false);
					gvPictures.setPressed(false);
					gvPictures.setEnabled(false);

					// 如果内容是空的 隐藏Textview
					if (item.getContent().isEmpty()) {
						tvContent.setVisibility(View.GONE);
					} else {
						// When the post has pictures, its text is limited to 3 lines.
						tvContent.setMaxLines(3);
						tvContent.setText(item.getContent());
					}
				} else {
					tvContent.setMaxLines(8);
					tvContent.setText(item.getContent());
				}

				// 喜欢按钮
				if (item.getLiked().equals("true")) {
					helper.setImageResource(R.id.iv_love,
							R.drawable.ic_love_yellow);
				} else {
					helper.setImageResource(R.id.iv_love,
							R.drawable.ic_love_gray);
				}

				helper.setText(R.id.tv_love_count, item.getLike_count() + " 人赞过");

				final List<ThreadLikeData> likesDataList = item.getLikes();
				final QuickAdapter<ThreadLikeData> likesImgAdapter = new QuickAdapter<ThreadLikeData>(
						PersonalThreadActivity.this, R.layout.griditem_moviedom_img,
						likesDataList) {

					@Override
					protected void convert(BaseAdapterHelper helper,
							ThreadLikeData item) {
						// Entries whose member has no avatar object get no image URL set.
						if (item.getMember().getAvatar() != null) {
							helper.setImageUrl(R.id.iv_headImg, item.getMember()
									.getAvatar().getUrl()
									+ "&width="
									+ StringUtil.Int2String(40)
									+ "&height=" + StringUtil.Int2String(40),
									R.drawable.bg_default_solid_face);
						}
					}
				};
				helper.setAdapter(R.id.gv_love, likesImgAdapter);

				final GridView gvLikes = helper.getView(R.id.gv_love);
				gvLikes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped liker's member id is passed as a string to their profile.
						ThreadLikeData threadLikeData = (ThreadLikeData) parent
								.getItemAtPosition(position);

						Intent intent = new Intent(PersonalThreadActivity.this,
								PersonalActivity.class);
						intent.putExtra("userId", threadLikeData.getMember()
								.getId() + "");
						startActivity(intent);
					}
				});

				// 喜欢点击事件
				helper.setOnClickListener(R.id.rlLove,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (!PreventDoubleClickUtil.isFastClick()) {
									// The shared flag is checked and cleared before posting, so
									// further like taps anywhere in the list are ignored until
									// this request ends.
									if (isChangeableFlagLove) {
										isChangeableFlagLove = false;

										// Request body holds the post id, the fixed target type
										// "Thread" and the stored remember_token.
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("target_id", item.getId() + "");
										map.put("target_type", "Thread");
										String remember_token = SPUtils
												.getString(
														getApplicationContext(),
														"remember_token");
										map.put("remember_token",
												remember_token);

										likeUrl = "";
										// The endpoint follows the current state: a post already
										// liked calls the cancel URL, any other calls the save
										// URL.
										if (item.getLiked().equals("true")) {
											likeUrl = Constant.Url.LIKE_CANCLE;
										} else {
											likeUrl = Constant.Url.LIKE_SAVE;
										}
										HTTPUtils.postVolley(likeUrl,
												new VolleyListener() {
													@Override
													public void onErrorResponse(
															VolleyError arg0) {
														Toastor.showSingletonToast(
																PersonalThreadActivity.this,
																"操作失败");
														isChangeableFlagLove = true;
													}

													@Override
													public void onResponse(
															String arg0) {
														ThreadLikeRoot threadLikeRoot = JsonUtil
																.getObject(
																		arg0,
																		ThreadLikeRoot.class);

														// Only status 200 changes the row and shows the
														// server message; any other status leaves the state
														// and UI as they were, though the flag is still
														// released below.
														if (threadLikeRoot
																.getStatus() == 200) {
															// Unlike: sets liked to "false", shows and stores
															// the count minus one, and drops entries whose
															// member id equals the signed-in user's id before
															// refreshing the avatar strip.
															if (item.getLiked()
																	.equals(
																			"true")) {
																likeUrl = Constant.Url.LIKE_SAVE;
																item.setLiked("false");
																helper.setImageResource(
																		R.id.iv_love,
																		R.drawable.ic_love_gray);
																helper.setText(
																		R.id.tv_love_count,
																		(item
																				.getLike_count() - 1)
																				+ " 人赞过");
																item.setLike_count(item
																		.getLike_count() - 1);

																for (int i = 0; i < likesDataList
																		.size(); i++) {
																	if (likesDataList.get(i).getMember().getId() == MyApplication.getUserInfo().getId()) {
																		likesDataList.remove(i);
																	}
																}
																likesImgAdapter
																		.replaceAll(likesDataList);
															} else {
																// Like: sets liked to "true", shows and stores the
																// count plus one, and puts the like returned in the
																// response data at the front of the strip.
																likeUrl = Constant.Url.LIKE_CANCLE;
																item.setLiked("true");
																helper.setImageResource(
																		R.id.iv_love,
																		R.drawable.ic_love_yellow);
																helper.setText(
																		R.id.tv_love_count,
																		(item
																				.getLike_count() + 1)
																				+ " 人赞过");
																item.setLike_count(item
																		.getLike_count() + 1);

																likesDataList
																		.add(0,
																				threadLikeRoot
																						.getData());
																likesImgAdapter
																		.replaceAll(likesDataList);
																likesImgAdapter
																		.notifyDataSetChanged();
															}
															Toastor.showSingletonToast(
																	PersonalThreadActivity.this
																			.getApplicationContext(),
																	threadLikeRoot
																			.getMessage());
														}
														// Released whether or not the status was 200.
														isChangeableFlagLove = true;
													}
												}, map);
									}
								}
							}
						});

				// 评论点击事件
				helper.setOnClickListener(R.id.rlComment,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										PersonalThreadActivity.this,
										ThreadInfoActivity.class);
								// ThreadInfoActivity is opened with action "comment" and the post
								// id as an int extra.
								intent.putExtra("action", "comment");
								intent.putExtra("threadId", item.getId());
								startActivity(intent);
							}
						});

				// 分享点击事件
				helper.setOnClickListener(R.id.rlShare,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The row's share area is made unclickable around the share call
								// and clickable again as soon as it returns.
								helper.getView(R.id.rlShare).setClickable(false);

								final int threadId = item.getId();
								ShareUtil.shareThread(getApplicationContext(), threadId);

								helper.getView(R.id.rlShare).setClickable(true);
							}
						});

				// 查看点赞用户列表
				helper.setOnClickListener(R.id.rlRight,
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (!PreventDoubleClickUtil.isFastClick()) {
									int threadId = item.getId();

									Intent intent = new Intent(PersonalThreadActivity.this,
											ThreadLikeListActivity.class);
									intent.putExtra("threadId", threadId);
									// The like list opens for a result with request code 0, the
									// same code the row tap in onItemClick uses.
									startActivityForResult(intent, 0);
								}
							}
						});
			}
		};
		mLvContent.setAdapter(threadDataAdapter);
		mLvContent.setOnItemClickListener(this);

		// First load: flag 0 and page 1 with five posts per page; the loading overlay stays until
		// the reply switches to the success or error layout.
		LOADFLAG = 0;
		paramsStr = "?user_id=" + userId + "&limit=5&page=1";
		showLoadingLayout();
		loadListData(paramsStr);
		mLvContent.requestFocus();
	}

	private void initView() {
		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);
		findViewById(R.id.rlBack).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(mStrTitle);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down gesture for refresh and the pull-up gesture for load-more,
		// both routed through the listener set below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// The proxy for (true, false) changes the header labels; the one for (false, true) below
		// changes the footer.
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示

		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");
		endLabels.setLoadingDrawable(null);

		mLvContent = mPullRefreshListView.getRefreshableView();
		// Image loading pauses while the list scrolls or flings.
		mLvContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onLoadMore();
					}
				});

		threadDataList = new ArrayList<ThreadData>();
		cornerSize = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
		dateFormat = new DateFormat(); // 拿到请求网络的时间

		// These pixel sizes are read once here and used by every row's grid formulas.
		screenWidth = WindowUtil.getScreenWidth(getApplicationContext());
		paddingSize = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
		extraSpacingSize = getResources().getDimensionPixelSize(R.dimen.dimen_5_dip); // 在一些宽高计算中 使用

	}

	/**
	 * Appends params and the stored remember_token to the thread-list URL and handles the reply;
	 * every handled path calls onRefreshComplete so the pull header or footer stops its refreshing
	 * state.
	 */
	private void loadListData(String params) {
		String remember_token = SPUtils.getString(
				getApplicationContext(), "remember_token");
		HTTPUtils.getVolley(Constant.Url.THREAD_GET_THREADLISTURL + params
				+ "&remember_token=" + remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (LOADFLAG == 2) {
					mPageInt--; // 这一页没有加载到，下次上拉再加载它
				}
				showLoadErrorLayout();
				Toastor.showSingletonToast(getApplicationContext(),
						"获取服务器数据失败~");
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onResponse(String arg0) {
				// Time of this reply, shown as the last-updated label on the next pull-down
				// refresh.
				timeStr = dateFormat.format("hh:mm:ss", new Date()).toString();
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");
					String data = jsonObject.getString("data");

					// On status 200 the data field is parsed into posts. All three load kinds
					// append them, which suits refresh because onRefresh empties the list before
					// asking.
					if (status == 200) {
						List<ThreadData> list = JsonUtil.getObjects(data,
								ThreadData.class);
						if (list.size() > 0) {
							switch (LOADFLAG) {
							case 0:
								threadDataList.addAll(list);
								break;
							case 1:
								threadDataList.addAll(list);
								break;
							case 2:
								threadDataList.addAll(list);
								break;
							default:
								break;
							}
							// The adapter is rebuilt from the whole backing list, not only the new
							// page.
							threadDataAdapter.replaceAll(threadDataList);
							showLoadSuccessLayout();
						} else {
							// Empty page: only the first load switches to the success layout;
							// refresh and load-more just show a toast.
							if (LOADFLAG == 0) {
								showLoadSuccessLayout();
								Toastor.showSingletonToast(
										getApplicationContext(), "暂时没有数据~");
							} else if (LOADFLAG == 1) {
								Toastor.showSingletonToast(
										getApplicationContext(), "已经是最新数据咯~");
							} else if (LOADFLAG == 2) {
								Toastor.showSingletonToast(
										getApplicationContext(), "没有更多内容咯~");
							}
						}
					} else {
						// A non-200 status rolls back a load-more page as the network-error path
						// does, and shows the server's message.
						if (LOADFLAG == 2) {
							mPageInt--;
						}
						showLoadErrorLayout();
						Toastor.showSingletonToast(getApplicationContext(), message);
					}
					mPullRefreshListView.onRefreshComplete();
				} catch (JSONException e) {
					showLoadErrorLayout();
					Toastor.showSingletonToast(getApplicationContext(),
							"获取服务器数据失败~");
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen.
		if (!PreventDoubleClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.rlBack:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list and adapter and clears the image memory cache when the screen is
		// destroyed.
		threadDataList.clear();
		threadDataAdapter.clear();
		UILUtils.clearMemoryCache();
	}

	public void onRefresh() {
		// Pull-down refresh goes back to page 1, labels the header with the previous reply time,
		// and clears the list before the request so the reply replaces the old rows.
		mPageInt = 1;
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
		threadDataList.clear();
		paramsStr = "?user_id=" + userId + "&limit=5&page=1";
		LOADFLAG = 1;
		loadListData(paramsStr);
	}

	public void onLoadMore() {
		// The page is raised before the request and direction=next is added; for example, after
		// the first page the first pull-up asks for page=2.
		mPageInt++;
		paramsStr = "?user_id=" + userId + "&direction=next&limit=5&page="
				+ StringUtil.Int2String(mPageInt);
		LOADFLAG = 2;
		loadListData(paramsStr);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Opens the tapped post's details, passing its id as an int extra.
		ThreadData threadData = (ThreadData) arg0.getItemAtPosition(arg2);
		int threadId = threadData.getId();

		Intent intent = new Intent(PersonalThreadActivity.this,
				ThreadInfoActivity.class);
		intent.putExtra("threadId", threadId);
		startActivityForResult(intent, 0);
	}

	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		// Hides the loading overlay, and the error view if it has been inflated.
		if (mRLloading.isShown())
			mRLloading.setVisibility(View.GONE);
		if (mError != null)
			mError.setVisibility(View.GONE);
	}

	@Override
	public void showLoadingLayout() {
		super.showLoadingLayout();
		if (!mRLloading.isShown())
			mRLloading.setVisibility(View.VISIBLE);
		if (mError != null)
			mError.setVisibility(View.GONE);
	}

	@Override
	public void showLoadErrorLayout() {
		super.showLoadErrorLayout();
		if (mRLloading.isShown())
			mRLloading.setVisibility(View.GONE);
		// A ViewStub can be inflated only once, so the inflated view is kept in mError and later
		// calls only make it visible; its retry image shows the loading overlay and runs a
		// refresh.
		if (mError == null) {
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError
					.findViewById(R.id.imgLoadError);
			imgLoadingError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingLayout();
					onRefresh();
				}
			});
		} else {
			mError.setVisibility(View.VISIBLE);
		}
	}
}
