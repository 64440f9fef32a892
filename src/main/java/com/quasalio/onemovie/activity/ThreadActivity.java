/*
 * Shows a paged, pull-to-refresh feed of threads: each row gets an avatar, a follow button, a
 * picture grid sized from the screen width, a like toggle with liker avatars, and buttons for
 * comment, share and the likes list. initView builds the views, the backing list, the pixel sizes
 * and the broadcast receiver. initData then binds the adapter and asks loadListData for page 1.
 * Each request appends results to mThreadDataList and re-binds the adapter. The shared fields
 * LOADFLAG and mPageInt, set by onRefresh or onLoadMore just before a request, decide the messages
 * shown and whether a failed page is rolled back. Broadcasts for publish, delete, follow and
 * unfollow edit that list in place. The camera flow stores the photo's file and path in fields,
 * keeps the path across recreation, and hands it to the publish screen in onActivityResult.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.emoji.view.EmojiEditText;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Picture;
import com.quasalio.onemovie.bean.ThreadData;
import com.quasalio.onemovie.bean.ThreadLikeData;
import com.quasalio.onemovie.bean.ThreadLikeRoot;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.Bimp;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.Logger;
import com.quasalio.onemovie.utils.MyPreferences;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.TimeUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.WindowUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 说明 ：  该类是动态的主界面 
 *
 */
public class ThreadActivity extends BaseActivity implements  OnClickListener, OnItemClickListener {

	private final String TAG = "dev.ThreadActivity";
	/**
	 * Request code for the camera intent started in photo(); onActivityResult acts only on this
	 * code.
	 */
	private final int TAKE_PICTURE = 1;
	private MyApplication mApplication;
	private PopupWindow popupwindow;
	/**
	 * Target file of the last camera capture, set in photo() and restored in onCreate after
	 * recreation; onSaveInstanceState writes it back out.
	 */
	private String path = "";
	private File file;

	private RelativeLayout mRLloading;
	private ViewStub mStubError;
	private View mError;
	private ProgressBar mPbLike;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mLvContent;
	private ILoadingLayout startLabels, endLabels;
	private String timeStr;

	/**
	 * Number of the last requested page; onLoadMore increments it before requesting, and a failed
	 * load-more decrements it again.
	 */
	private int mPageInt = 1;
	private List<ThreadData> mThreadDataList = null;
	private QuickAdapter<ThreadData> mThreadDataAdapter = null;
	private String paramsStr = "";// 加载数据的参数(上拉的较多)
	/**
	 * The response callbacks read this field when the answer arrives, not when the request was
	 * sent.
	 */
	private int LOADFLAG = 0;// 是上拉加载还是下拉刷新 0是首次加载、1是下拉刷新、2是上拉加载
	/**
	 * Single guard for all rows: while false, like taps on any row send no request; both like
	 * callbacks set it back to true.
	 */
	private boolean isChangeableFlagLove = true;
	/**
	 * The three pixel sizes below are filled in initView and size the picture grids in convert.
	 */
	private int screenWidth = 0;
	private int paddingSize;
	private int extraSpacingSize;
	/**
	 * Registered in initView and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MyReceiver receiver;

	/**
	 * Endpoint for the current like request, chosen from the row's liked state on each tap.
	 */
	private String likeUrl;
	private DateFormat dateFormat;
	/**
	 * Corner radius in pixels for the rounded avatar in each row.
	 */
	private int cornerSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onActivityResult calls file.exists(), so without this restore a camera result arriving
		// after recreation would find file unset.
		if (savedInstanceState != null) {
			// 拍照时界面被重建：照片仍在原来的文件里
			path = savedInstanceState.getString("path", "");
			file = new File(path);
		}
		setContentView(R.layout.activity_thread);
		// May launch the guide screen on the first visit, but this activity keeps building its own
		// views either way.
		initGuide();
		// Bimp keeps static fields shared across screens; LENGTH set here is reset to 0 in
		// onDestroy.
		Bimp.max = 0;
		Bimp.act_bool = true;
		Bimp.LENGTH = 4;
		// Order matters: initView creates mLvContent and mThreadDataList, which initData binds to
		// the adapter and fills.
		initView();
		initData();
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// convert runs for every visible row, and row views are reused, so each branch below sets
		// visibility, image and listener explicitly rather than relying on a previous binding.
		mThreadDataAdapter = new QuickAdapter<ThreadData>(this,R.layout.listitem_moviedom_picture, mThreadDataList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final ThreadData item) {

				String avatorUrl;
				// An empty avatar URL is passed through as-is; otherwise size parameters are
				// appended, e.g. "...&width=100&height=100".
				if (TextUtils.isEmpty(item.getMember().getAvatar_url())) {
					avatorUrl = "";
				} else {
					avatorUrl=item.getMember().getAvatar_url()+"&width=100&height=100";
				}



				// 头像
				helper.setRoundedImageUrl(R.id.iv_user,  avatorUrl,cornerSize);
				helper.setOnClickListener(R.id.iv_user, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreventDoubleClickUtil.isFastClick()) {
							Intent intent = new Intent(context,PersonalActivity.class);
							// The user id is sent as a string extra under "userId".
							intent.putExtra("userId", StringUtil.Int2String(item.getMember().getId()));
							startActivity(intent);
						}
					}
				});

				// 昵称
				helper.setText(R.id.tv_name, item.getMember().getNickname());

				// 时间
				helper.setText(R.id.tv_time, TimeUtil.getTimeString(item.getCreated_at()));

				// 是否关注
				int relation = item.getMember().getRelation();
				// A relation value of 5 hides the follow icon; any other value shows it, with the
				// image chosen by getRelationship().
				if (relation != 5) {
					helper.setVisible(R.id.iv_focus_status, true);
					boolean relationship = item.getMember().getRelationship();
					if (relationship) {
						helper.setImageResource(R.id.iv_focus_status,R.drawable.ic_focused);
						helper.setOnClickListener(R.id.iv_focus_status, null); // 复用的行不再关注别人
					} else {
						helper.setImageResource(R.id.iv_focus_status,R.drawable.ic_add_focus);
						// A successful follow broadcasts the member id, and MyReceiver then marks
						// every row by that member as followed and re-binds.
						helper.setOnClickListener(R.id.iv_focus_status,new OnClickListener() {
							@Override
							public void onClick(View v) {
								focusUser(item.getMember_id());
							}
						});
					}
				}else{
					helper.setVisible(R.id.iv_focus_status, false);
				}

				// type
				if (item.getType().equals("hot")) {
					helper.setText(R.id.tv_type, "热门");
				} else if (item.getType().equals("friend")) {
					helper.setText(R.id.tv_type, "关注");
				} else {
					helper.setText(R.id.tv_type, "最新");
				}

				GridView gvPictures = helper.getView(R.id.gvPictures);
				final ViewGroup.LayoutParams gvParams = gvPictures.getLayoutParams();
				// The grid height is reset to 0 first, so a reused row that has no picture list
				// shows no grid space.
				gvParams.height = 0;
				gvPictures.setLayoutParams(gvParams);
				final TextView tvContent = helper.getView(R.id.tv_content);

				// Reset to visible because the picture branch below may hide the text of an empty
				// post.
				tvContent.setVisibility(View.VISIBLE);
				// 照片 与 文字
				if (item.getPictures() != null) {
					// Captured as a final value so the inner picture adapter can size each cell
					// from the row's picture count.
					final int picturesCount=item.getPictures().size();
					QuickAdapter<Picture> threadPicturesAdapter = new QuickAdapter<Picture>(ThreadActivity.this, R.layout.item_image_threadinfo, item.getPictures()) {
						@Override
						protected void convert(BaseAdapterHelper helper, Picture item) {
							//每个item的布局
							ImageView ivGvItemPicture=helper.getView(R.id.iv_threadinfo);
							ViewGroup.LayoutParams ivParams=ivGvItemPicture.getLayoutParams();
							// Each cell's height matches the grid row height. With screenWidth
							// 1080, paddingSize 30 and extraSpacingSize 15: one picture gives
							// 1020, two give (1080-60-15)/2 = 502, and three give (1080-60-30)/3 =
							// 330.
							switch (picturesCount){
								case 1:
									ivParams.height = screenWidth - paddingSize * 2;
									break;
								case 2:
									ivParams.height = (screenWidth - paddingSize * 2-extraSpacingSize)/2;
									break;
								case 3:
									ivParams.height = (screenWidth - paddingSize * 2-2*extraSpacingSize)/3;
									break;
								case 4:
									ivParams.height = (screenWidth - paddingSize * 2-extraSpacingSize)/2;
									break;
								default:
									ivParams.height = screenWidth - paddingSize * 2;
									break;
							}
							ivGvItemPicture.setLayoutParams(ivParams);
							helper.setImageUrl(ivGvItemPicture,  item.getUrl()+"&width=600&height=600", R.drawable.bg_default);
						}
					};

					// The grid height covers all its rows. For four pictures in two columns that
					// is two rows, 1080-60-15 = 1005 with the numbers above. Counts of five or
					// more use one column at a single-picture height.
					switch (picturesCount) {
						case 0:
							gvParams.height = 0;
							break;
						case 1:
							gvPictures.setNumColumns(1);
							gvParams.height = screenWidth - paddingSize * 2;
							break;
						case 2:
							gvPictures.setNumColumns(2);
							gvParams.height = (screenWidth - paddingSize * 2-extraSpacingSize)/2;
							break;
						case 3:
							gvPictures.setNumColumns(3);
							gvParams.height = (screenWidth - paddingSize * 2-2*extraSpacingSize)/3;
							break;
						case 4:
							gvPictures.setNumColumns(2);
							gvParams.height = screenWidth - paddingSize * 2-extraSpacingSize;
							break;
						default:
							gvPictures.setNumColumns(1);
							gvParams.height = screenWidth - paddingSize * 2;
							break;
					}
					gvPictures.setLayoutParams(gvParams);
					gvPictures.setAdapter(threadPicturesAdapter);
					// The grid takes no clicks or pressed state of its own.
					gvPictures.setClickable(false);
					gvPictures.setPressed(false);
					gvPictures.setEnabled(false);
					// With pictures, the text is capped at 3 lines, or hidden when empty; without
					// a picture list it may use up to 8 lines.
					if (TextUtils.isEmpty(item.getContent())) {
						tvContent.setVisibility(View.GONE);
					}else{
						tvContent.setMaxLines(3);
						tvContent.setText(item.getContent());
					}
				} else {
					tvContent.setMaxLines(8);
					tvContent.setText(item.getContent());
				}

				//点赞
				if (item.getLiked().equals("true")) {
					// 已经点赞
					helper.setImageResource(R.id.iv_love,R.drawable.ic_love_yellow);
				} else {
					// 还没点赞
					helper.setImageResource(R.id.iv_love,R.drawable.ic_love_gray);
				}

				//点赞
				helper.setText(R.id.tv_love_count, item.getLike_count()+" 人赞过");
				// The row's own list object: additions and removals in the like callback change
				// the ThreadData itself, so they survive later rebinding.
				final List<ThreadLikeData> likesDataList = item.getLikes();
				final QuickAdapter<ThreadLikeData> likesImgAdapter = new QuickAdapter<ThreadLikeData>(ThreadActivity.this,
						R.layout.griditem_moviedom_img, likesDataList) {
					@Override
					protected void convert(BaseAdapterHelper helper, ThreadLikeData item) {
						if (item.getMember().getAvatar()!=null) {
							helper.setImageUrl(R.id.iv_headImg,item.getMember().getAvatar().getUrl()+"&width=50&height=50", R.drawable.bg_default_solid_face);
						}
					}
				};
				helper.setAdapter(R.id.gv_love,likesImgAdapter);
				GridView gvLikes=helper.getView(R.id.gv_love);
                // Tapping a liker avatar opens that member's personal page.
                gvLikes.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ThreadLikeData threadLikeData=(ThreadLikeData) parent.getItemAtPosition(position);
						Intent intent=new Intent(ThreadActivity.this,PersonalActivity.class);
						intent.putExtra("userId",threadLikeData.getMember().getId()+"");
						startActivity(intent);
					}
				});
				// 点赞
				helper.setOnClickListener(R.id.rlLove,new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreventDoubleClickUtil.isFastClick()) {
							mPbLike.setVisibility(View.VISIBLE);
							if (isChangeableFlagLove) {
								isChangeableFlagLove = false;
								// Request parameters: the thread id, the target type "Thread" and
								// the stored remember_token.
								final HashMap<String, String> map = new HashMap<>();
								map.put("target_id", item.getId() + "");
								map.put("target_type", "Thread");
								likeUrl = "";
								// The endpoint follows the current state: already liked sends the
								// cancel request, otherwise the save request.
								if (item.getLiked().equals("true")) {
									likeUrl = Constant.Url.LIKE_CANCLE;
								} else {
									likeUrl = Constant.Url.LIKE_SAVE;
								}
								String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
								map.put("remember_token", remember_token);
								HTTPUtils.postVolley(likeUrl, new VolleyListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// On a network error the row is left unchanged and the
										// guard is released so the user can retry.
										mPbLike.setVisibility(View.GONE);
										isChangeableFlagLove = true;
										Toastor.showSingletonToast(getApplicationContext(), "操作失败");
									}

									@Override
									public void onResponse(String response) {
										mPbLike.setVisibility(View.GONE);

										try {
											// An optional "integral_status" text inside data is
											// shown as a toast. A parse error here is only printed
											// and does not stop the update below.
											JSONObject data = new JSONObject(response).optJSONObject("data");
											if (data != null) {
												String integral_status=data.getString("integral_status");
												if (!TextUtils.isEmpty(integral_status)) {
													Toastor.showSingletonToast(getApplicationContext(),integral_status);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

										// The same response is parsed again into ThreadLikeRoot,
										// and only status 200 changes the row; any other status
										// leaves it as it was.
										ThreadLikeRoot threadLikeRoot = JsonUtil.getObject(response,ThreadLikeRoot.class);
										if (threadLikeRoot.getStatus() == 200) {
											// Unliking: the icon turns gray, the count drops by
											// one, and every liker entry whose member id equals
											// the current user's id is removed.
											if (item.getLiked().equals("true")) {
												likeUrl = Constant.Url.LIKE_SAVE;
												// 取消点赞
												//改变Item对象
												item.setLiked("false");
												//重新渲染Item View
												helper.setImageResource(R.id.iv_love,R.drawable.ic_love_gray);
												// The label is written before the count is stored,
												// e.g. a count of 5 shows "4 人赞过" and then stores 4.
												helper.setText(R.id.tv_love_count,(item.getLike_count() - 1) + " 人赞过");
												item.setLike_count(item.getLike_count() - 1);

												//改变请求的点赞人头像数据集
												Iterator<ThreadLikeData> it = likesDataList.iterator();
												while(it.hasNext()){
													ThreadLikeData threadLikeData= it.next();
													if(threadLikeData.getMember().getId()== MyApplication.getUserInfo().getId()){
														it.remove();
													}
												}
												//重新渲染头像 GirdView Adapter
												likesImgAdapter.replaceAll(likesDataList);
											} else {
												// 点赞
												likeUrl = Constant.Url.LIKE_CANCLE;

												//改变Item对象
												item.setLiked("true");
												//重置绘制Item View
												helper.setImageResource(R.id.iv_love,R.drawable.ic_love_yellow);
												helper.setText(R.id.tv_love_count,(item.getLike_count() + 1) + " 人赞过");
												item.setLike_count(item.getLike_count() + 1);

												//改变头像数据集
												likesDataList.add(0,threadLikeRoot.getData());
												// 重置绘制Like Adapter
												likesImgAdapter.replaceAll(likesDataList);
												likesImgAdapter.notifyDataSetChanged();
											}
											Toastor.showSingletonToast(getApplicationContext(),threadLikeRoot.getMessage());
										}
										// Released after any parsed response, whatever its status.
										isChangeableFlagLove = true;
									}
								}, map);
							}
						}
					}
				});

				// 评论
				helper.setOnClickListener(R.id.rlComment, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the thread detail with action "comment" and the thread id.
						Intent intent = new Intent(ThreadActivity.this,ThreadInfoActivity.class);
						intent.putExtra("action", "comment");
						intent.putExtra("threadId",item.getId());
						startActivity(intent);
					}
				});

				// 分享
				helper.setOnClickListener(R.id.rlShare, new OnClickListener() {
					@Override
					public void onClick(View v) {
						int threadId = item.getId();
						ShareUtil.shareThread(ThreadActivity.this,threadId);
					}
				});

				// 热赞榜
				helper.setOnClickListener(R.id.rlRight, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreventDoubleClickUtil.isFastClick()) {
							int threadId= item.getId();
							Intent intent = new Intent(ThreadActivity.this,ThreadLikeListActivity.class);
							intent.putExtra("threadId", threadId);
							// Request code 0 reaches the default branch of onActivityResult, so
							// its result changes nothing here.
							startActivityForResult(intent,0);
						}
					}
				});

			}
		};
		mLvContent.setAdapter(mThreadDataAdapter);
	    mLvContent.setOnItemClickListener(this);

		// First load: flag 0 and page 1 with 5 threads per page.
		LOADFLAG = 0;
		paramsStr = "?limit=5&page=1";
		loadListData(paramsStr);
		mLvContent.requestFocus();
	}


	/**
	 * Posts a follow request for the given member. On status 200 it broadcasts the followed id;
	 * when the reply says the follow is mutual, it also adds the member to the contact list,
	 * broadcasts a friend-list refresh and opens the meet dialog.
	 */
	private void focusUser(int userId) {
		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", StringUtil.Int2String(userId));
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token") + "");
		HTTPUtils.postVolley(Constant.Url.ADD_FRIEND, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getApplicationContext(), "关注失败");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String msg = jsonObject.getString("message");
					// A non-200 status only shows the server message; no row changes.
					if (jsonObject.getInt("status") != 200) {
						Toastor.showSingletonToast(ThreadActivity.this,msg + "");
					} else {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						if (jsonData != null) {
							boolean is_he_friend = jsonData.getBoolean("is_he_friend");
							String letter = jsonData.getString("letter");
							JSONObject jsonMember = jsonData.getJSONObject("member");
							UserInfo member = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);

							// This activity's own receiver listens for this action, so every row
							// by the followed member is updated.
							Intent focusedIntent = new Intent("com.mw.onemovie.successed_focususer");
							focusedIntent.putExtra("key_focused_user_id",member.getId());
							sendBroadcast(focusedIntent);

							// Mutual follow: the member is cached in the contact list keyed by
							// username, with avatar size parameters appended.
							if (is_he_friend) {
								EaseUser easeUser = new EaseUser(member.getUsername());
								easeUser.setUserId(member.getId());
								easeUser.setNick(member.getNickname());
								easeUser.setAvatar(member.getAvatar_url()
										+ "&width=100&height=100");
								DemoHelper.getInstance().getContactList().put(member.getUsername() + "", easeUser);

								Intent intent1 = new Intent("com.mw.onemovie.refresn_friendlist_for_addfriend");
								intent1.putExtra("letter", letter);
								intent1.putExtra("path", member.getAvatar_url());
								intent1.putExtra("nickname", member.getNickname());
								intent1.putExtra("userid",StringUtil.Int2String(member.getId()));
								intent1.putExtra("username", member.getUsername());
								sendBroadcast(intent1);

								startActivity(new Intent(ThreadActivity.this,MeetDialogActivity.class)
										.putExtra("username", member.getUsername() + "")
										.putExtra("nickname",member.getNickname() + "")
										.putExtra("faceUrl",member.getAvatar_url() + ""));
							}
						}
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(), "关注失败");
					e.printStackTrace();
				}
			}
		}, map);
	}

	/**
	 * Shows a dialog with an emoji text field. Cancel only closes it; OK closes it and sends the
	 * typed text as a one-to-one chat text message to the given username. A send exception is only
	 * printed.
	 */
	private void sendMessage(final String toChatUsername) {
		View view = getLayoutInflater().inflate(R.layout.layout_befriend_send_message, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		final EmojiEditText etContent = (EmojiEditText) view.findViewById(R.id.et_content);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
		tvCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				EMMessage emMsg = EMMessage.createTxtSendMessage(etContent.getText().toString(), toChatUsername);
				emMsg.setChatType(EMMessage.ChatType.Chat);
				try {
					EMChatManager.getInstance().sendMessage(emMsg);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// mRLloading must be found before showLoadingLayout, which calls isShown on it.
		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);
		showLoadingLayout();
		mPbLike=(ProgressBar)findViewById(R.id.pb_like);

		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlDropdown).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Both pull directions are enabled: pulling down calls onRefresh and pulling up calls
		// onLoadMore, through the listener below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		//顶部刷新布局
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("加载中...");
		startLabels.setReleaseLabel("放开以刷新...");

		//底部刷新布局
		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");
		// The footer shows its labels with no loading drawable.
		endLabels.setLoadingDrawable(null);

		mLvContent = mPullRefreshListView.getRefreshableView();
		//滑动时暂停加载图片
		mLvContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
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

		// Created here so initData can hand the same list object to the adapter; later loads
		// mutate this one instance.
		mThreadDataList = new ArrayList<>();

		cornerSize=getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);//图片圆角显示大小

		dateFormat=new DateFormat();

		// Screen width and spacing in pixels feed the picture-grid height formulas in convert.
		screenWidth = WindowUtil.getScreenWidth(getApplicationContext());
		paddingSize=getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
		extraSpacingSize=getResources().getDimensionPixelSize(R.dimen.dimen_5_dip);

		// Listens for publish, delete, follow and unfollow broadcasts; MyReceiver handles each
		// one.
		receiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.mw.onemovie.publishthread");
		filter.addAction("com.mw.onemovie.deletethread");
		filter.addAction("com.mw.onemovie.successed_focususer");
		filter.addAction("com.mw.onemovie.cancle_focususer");
		registerReceiver(receiver, filter);
	}

	private void initGuide() {
		// The activity is marked as guided before the guide starts, so the guide shows only on the
		// first visit for this class name.
		if (!MyPreferences.activityIsGuided(this, this.getClass().getName())) {
			MyPreferences.setIsGuided(this, this.getClass().getName());
			Intent intent = new Intent(getApplicationContext(),GuideAcitivity.class);
			intent.putExtra("guide_activity", "THREADACTIVITY");
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Fast repeated taps are ignored for every view handled here.
		if (!PreventDoubleClickUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.rlBack://返回
				finish();
				break;
			case R.id.rlDropdown://发帖
				// Opens the publish screen with request code UPDATE_THREADLIST; onActivityResult
				// has no branch for that code.
				startActivityForResult(new Intent(ThreadActivity.this,PublishedActivity.class),Constant.Action.UPDATE_THREADLIST);
				break;
			// The picture and camera ids come from the popup's layout; the popup is closed before
			// the next screen starts.
			case R.id.rlayoutImage:
				if (popupwindow!=null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				startActivity(new Intent(ThreadActivity.this, PictureListActivity.class));
				break;
			case R.id.rlayoutCamera://相机
				if (popupwindow!=null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				photo();
				break;

			default:
				break;
			}
		}
	}


	/**
	 * SelectPicPopwindow
	 */
	public void initmPopupWindowView() {// 通过布局文件找到布局
		// Builds the picture-source popup at fixed dimension sizes, with this activity handling
		// its two option clicks.
		View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
		int intX=(int) getResources().getDimension(R.dimen.dimen_126_dip);
		int intY=(int) getResources().getDimension(R.dimen.dimen_104_dip);
		popupwindow = new PopupWindow(customView, intX, intY);
		// 设置动画效果 [R.style.AnimationFade 是自己事先定义好的]
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setFocusable(true);
		// A focusable popup with a background drawable set can be closed by touching outside it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// Any touch on the popup content closes it and drops the reference. Returning false lets
		// the touch still reach the option views.
		customView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		customView.findViewById(R.id.rlayoutImage).setOnClickListener(this);
		customView.findViewById(R.id.rlayoutCamera).setOnClickListener(this);
	}

	/**
	 * photo(照相获取图片) 激活相机操作
	 */
	public void photo() {
		// Picks a MyPicture folder on external storage when it is mounted, otherwise under the
		// system root path, and creates it if needed.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		// 定义文件夹
		if (hasSDcard()) {
			// 当SD卡存在时
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}

		File fileDir = new File(sDir.toString());
		// 检查文件夹是否存在，不存在创建文件夹
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// 生成图片名称并转变成路径
		file = new File(fileDir, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// file and path are kept in fields so onActivityResult can check the photo and
		// onSaveInstanceState can keep the path.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		// EXTRA_OUTPUT asks the camera to write the full image to this file, not return a
		// thumbnail.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 判断sdcard存在
	 */
	public static boolean hasSDcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TAKE_PICTURE:
				// The existence of the target file, not resultCode, decides whether the photo is
				// handed to the publish screen.
				if (file.exists()) {
					Intent publishCameraPicIntent=new Intent(ThreadActivity.this, PublishedActivity.class);
					publishCameraPicIntent.putExtra("from", "ThreadActivity");
					publishCameraPicIntent.putExtra("path", path);
					startActivity(publishCameraPicIntent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to rebuild file when the activity is recreated during capture.
		outState.putString("path", path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared Bimp value, empties the adapter and the image memory cache, and
		// unregisters the receiver registered in initView.
		Bimp.LENGTH = 0;
		mThreadDataAdapter.clear();
		UILUtils.clearMemoryCache();
		unregisterReceiver(receiver);
	}


	/**
	 * Fetches one page of threads. It builds the URL from the base, the query string and the
	 * stored token, e.g. base + "?limit=5&page=1&remember_token=...". Results are appended to
	 * mThreadDataList and re-bound, and LOADFLAG selects the empty-result message.
	 */
	private void loadListData(String params) {
		Logger.i(TAG, "loadListData()");

		String remember_token = SPUtils.getString(getApplicationContext(),"remember_token");
		HTTPUtils.getVolley(Constant.Url.THREAD_GET_THREADLISTURL +  params+"&remember_token="+remember_token,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a failed load-more rolls the page back, e.g. page 3 fails, mPageInt
						// returns to 2, and the next pull-up asks for page 3 again.
						if (LOADFLAG == 2) {
							mPageInt--; // 这一页没有加载到，下次上拉再加载它
						}
						showLoadErrorLayout();
						Toastor.showSingletonToast(getApplicationContext(),"获取服务器数据失败~");
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onResponse(String response) {
						Logger.i(TAG, "onResponse() + arg0=" + response);
						// Saved on each response and shown by the next onRefresh as the
						// last-updated label.
						timeStr = DateFormat.format("hh:mm:ss", new Date()).toString();
						// 处理返回数据
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							String msg = jsonObject.getString("message");
							String data = jsonObject.getString("data");
							Logger.i(TAG, "msg=" + msg);
							if (status == 200) {
								List<ThreadData> list = JsonUtil.getObjects(data,ThreadData.class);

								// All three modes append; a refresh starts from an empty list
								// because onRefresh clears it first, so appending page 1 rebuilds
								// the feed.
								if (list.size() > 0) {
									switch (LOADFLAG) {
										case 0:
											mThreadDataList.addAll(list);
											break;
										case 1:
											mThreadDataList.addAll(list);
											break;
										case 2:
											mThreadDataList.addAll(list);
											break;
									}
									mThreadDataAdapter.replaceAll(mThreadDataList);
									showLoadSuccessLayout();
								} else {
									// An empty first load still switches to the success layout,
									// showing an empty list with a hint.
									if (LOADFLAG == 0) {
										showLoadSuccessLayout();
										Toastor.showSingletonToast(getApplicationContext(),"关注圈圈暂时为空，多关注些人吧~");
									} else if (LOADFLAG == 1) {
										Toastor.showSingletonToast(getApplicationContext(),"已经是最新数据咯~");
									} else if (LOADFLAG == 2) {
										Toastor.showSingletonToast(getApplicationContext(),"没有更多内容咯~");
									}
								}
								// Safe to clear because addAll already copied the elements into
								// mThreadDataList.
								list.clear();
							} else {
								// A non-200 status is handled like a network error: page rollback
								// for load-more, then the error layout with the server message.
								if (LOADFLAG == 2) {
									mPageInt--;
								}
								showLoadErrorLayout();
								Toastor.showSingletonToast(getApplicationContext(), msg);
							}
							mPullRefreshListView.onRefreshComplete();
						} catch (JSONException e) {
							showLoadErrorLayout();
							Toastor.showSingletonToast(getApplicationContext(),"获取服务器数据失败~");
							mPullRefreshListView.onRefreshComplete();
						}
						mPullRefreshListView.onRefreshComplete();
					}
				});

	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// Starts over at page 1: the list is emptied and LOADFLAG set to 1 before requesting.
		mPageInt = 1;
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
		mThreadDataList.clear();
	    mThreadDataList.removeAll(mThreadDataList);
		paramsStr = "?limit=5&page=1";
		LOADFLAG = 1;
		loadListData(paramsStr);
	}

	/**
	 * Advances the page before requesting, e.g. after the first page mPageInt goes from 1 to 2 and
	 * the query becomes "?direction=next&limit=5&page=2".
	 */
	public void onLoadMore() {
		mPageInt++;
		paramsStr = "?direction=next&limit=5&page=" + StringUtil.Int2String(mPageInt);
		LOADFLAG = 2;
		loadListData(paramsStr);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Opens the thread detail for the tapped row with request code REQUEST_THREADINFO, which
		// onActivityResult does not handle.
		ThreadData threadData=(ThreadData) parent.getItemAtPosition(position);
		int threadId=threadData.getId();
		Intent intent=new Intent(ThreadActivity.this,ThreadInfoActivity.class);
		intent.putExtra("threadId", threadId);
		startActivityForResult(intent, Constant.Code.REQUEST_THREADINFO);
	}

	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		// Hides the loading view and, once it has been inflated, the error view.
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
		// The error stub is inflated on the first error only; later errors just show it again.
		// Tapping its image shows the loading view and reloads from page 1.
		if (mError == null) {
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);
			imgLoadingError.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PreventDoubleClickUtil.isFastClick()) {
						showLoadingLayout();
						onRefresh();
					}
				}
			});
		} else {
			mError.setVisibility(View.VISIBLE);
		}
	}

	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A newly published thread empties the list and adapter, shows the loading view and
			// reloads from page 1.
			if (intent.getAction().equals("com.mw.onemovie.publishthread")) {
				mThreadDataList.removeAll(mThreadDataList);
				mThreadDataAdapter.replaceAll(mThreadDataList);
				mThreadDataList.clear();
				mThreadDataAdapter.clear();

				showLoadingLayout();
				onRefresh();
			}
			if (intent.getAction().equals("com.mw.onemovie.deletethread")) {
				// Removes every thread whose id equals "delete_id"; a missing extra gives 0.
				int deleteId=intent.getIntExtra("delete_id", 0);
				Iterator<ThreadData> it = mThreadDataList.iterator();
				while(it.hasNext()){
					ThreadData thread= it.next();
					if(thread.getId()==deleteId){
						it.remove();
					}
				}
				mThreadDataAdapter.replaceAll(mThreadDataList);
			}

			if (intent.getAction().equals("com.mw.onemovie.successed_focususer")) {
				// Marks every thread by the followed member as followed, so their follow icons
				// change on the re-bind.
				int foucusedUserId=intent.getIntExtra("key_focused_user_id",0);
				for (int i = 0; i <mThreadDataList.size() ; i++) {
					ThreadData thread = mThreadDataList.get(i);
					if (thread.getMember_id() == foucusedUserId){
						thread.getMember().setRelationship(true);
						mThreadDataList.set(i, thread);//更新关注指
					}
				}
				mThreadDataAdapter.replaceAll(mThreadDataList);
			}

			if (intent.getAction().equals("com.mw.onemovie.cancle_focususer")) {
				// Runs only when the "userId" extra is present; the string id is converted to an
				// int and every matching member's thread is marked as not followed.
				if (intent.hasExtra("userId")) {
					int cancleFocusUserId=StringUtil.String2Int(intent.getStringExtra("userId"));
					for (int i = 0; i <mThreadDataList.size() ; i++) {
						ThreadData thread = mThreadDataList.get(i);
						if (thread.getMember_id() == cancleFocusUserId){
							thread.getMember().setRelationship(false);
							mThreadDataList.set(i, thread);//更新关注指
						}
					}
					mThreadDataAdapter.replaceAll(mThreadDataList);
				}
			}
		}
	}
}
