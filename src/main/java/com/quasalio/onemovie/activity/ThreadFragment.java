/*
 * Shows a paged feed of threads fetched from the server in a pull-to-refresh list. The first load
 * and each pull-down request page 1, and each pull-up appends the next page. LOADFLAG records
 * which of these requests is running so the shared response handler can react to it. Each row is
 * bound by an anonymous QuickAdapter: avatar, follow button, a picture grid sized by picture
 * count, a like toggle, and comment, share and like-list actions. A broadcast receiver keeps
 * mThreadDataList in step with publish, delete, follow and unfollow events. The camera file path
 * survives fragment recreation so the captured photo can still go to the publish screen.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import com.quasalio.onemovie.fragment.BaseFragment;
import com.quasalio.onemovie.utils.Bimp;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.MyPreferences;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.TimeUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.WindowUtil;
import com.quasalio.onemovie.view.SlidingLayout;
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

public class ThreadFragment extends BaseFragment implements OnClickListener, OnItemClickListener {

	private PopupWindow popupwindow;
	/**
	 * Target file for the camera capture. It is set by photo() and rebuilt from path in onCreate
	 * after recreation.
	 */
	private File file;
	private View view;
	/**
	 * Request code for the camera intent, and the only code onActivityResult acts on.
	 */
	private final int TAKE_PICTURE = 1;
	/**
	 * Absolute path of the pending camera file. It is saved in onSaveInstanceState so a recreated
	 * fragment can still find the photo.
	 */
	private String path = "";
	/**
	 * Page last requested by a pull-up. onRefresh resets it to 1, onLoadMore increments it, and a
	 * failed pull-up decrements it so the same page is retried.
	 */
	private int mPageInt = 1;// 页面还数

	private List<ThreadData> mThreadDataList = null;
	private QuickAdapter<ThreadData> mThreadDataAdapter = null;
	private ListView mLvContent;
	private DateFormat dateFormat;
	private ILoadingLayout startLabels;
	private ILoadingLayout endLabels;
	/**
	 * Time of the last response as hh:mm:ss. It is shown as the last-updated label on the next
	 * pull-down and stays null until the first response arrives.
	 */
	private String timeStr;
	/**
	 * Query string for the last list request, appended to the thread list URL in loadListData.
	 */
	private String paramsStr = "";

	private RelativeLayout mRLloading; // RelativeLayout加载中布局
	private ViewStub mStubError;
	private View mError;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Set just before each call to loadListData: 0 by initData, 1 by onRefresh, 2 by onLoadMore.
	 */
	private int LOADFLAG = 0;// 判断是上拉还是下拉（1为下拉2为上拉,0为初始化时作为条件判断）
	
	private MyApplication mApplication;

	/**
	 * Corner radius in pixels for rounded avatars, read from the same dimension as paddingSize.
	 */
	private int cornerSize;
	
	/**
	 * URL of the like request in flight, chosen from the thread's current liked state when the
	 * heart is tapped.
	 */
	private String likeUrl;
	/**
	 * One flag shared by every row, so only one like or unlike request can run at a time across
	 * the whole list. Both response paths set it back to true.
	 */
	private boolean isChangeableFlagLove = true;
	
	private ProgressBar mPbLike;
	
	/**
	 * Registered on the host activity in initView and unregistered in onDestroy. Those two calls
	 * must stay paired.
	 */
	private MyReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 拍照时界面被重建：照片仍在原来的文件里
			path = savedInstanceState.getString("path", "");
			// Rebuilding the File lets onActivityResult check whether the camera actually wrote
			// the photo.
			file = new File(path);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check uses the file's existence rather than resultCode, so a capture that produced
		// no file does not open the publish screen.
		if (requestCode == TAKE_PICTURE && file.exists()) {
			// 拍好的照片去发布
			Intent publishCameraPicIntent = new Intent(getActivity(), PublishedActivity.class);
			publishCameraPicIntent.putExtra("path", path);
			startActivity(publishCameraPicIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		new SlidingLayout(getActivity());

		// initView must run before initData: initData binds the adapter to mLvContent and
		// mThreadDataList, and both are created in initView.
		initGuide();
		// 清空图片
		Bimp.max = 0;
		Bimp.act_bool = true;
		Bimp.LENGTH = 4;
		initView(inflater, container);
		initData();
		return view;
	}

	/**
	 * Layout sizes used to compute picture heights in each row, filled in initView before any row
	 * is bound.
	 */
	private int screenWidth = 0;
	private int paddingSize;
	private int extraSpacingSize;

	private void initData() {
		// Row binder for the feed. Rows are recycled, so every view state that differs between
		// threads is set explicitly on each bind, including hiding or resetting.
		mThreadDataAdapter = new QuickAdapter<ThreadData>(getActivity(), R.layout.listitem_moviedom_picture, mThreadDataList) {
			@Override
			protected void convert(BaseAdapterHelper helper, final ThreadData item) {
				// A non-empty avatar URL gets size parameters appended. For example, "...?id=9"
				// becomes "...?id=9&width=70&height=70". An empty URL is passed through as empty.
				String avatorUrl = "";
				if (TextUtils.isEmpty(item.getMember().getAvatar_url())) {
					avatorUrl = "";
				} else {
					avatorUrl = item.getMember().getAvatar_url() + "&width=" + StringUtil.Int2String(70)
							+ "&height=" + StringUtil.Int2String(70);
				}
				helper.setRoundedImageUrl(R.id.iv_user, avatorUrl, cornerSize);
				helper.setOnClickListener(R.id.iv_user, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreventDoubleClickUtil.isFastClick()) {
							Intent intent = new Intent(getActivity(), PersonalActivity.class);
							intent.putExtra("userId", StringUtil.Int2String(item.getMember().getId()));
							startActivity(intent);
						}
					}
				});
				helper.setText(R.id.tv_name, item.getMember().getNickname());
				helper.setText(R.id.tv_time, TimeUtil.getTimeString(item.getCreated_at()));

				// A relation of 5 hides the follow icon. For any other value, relationship chooses
				// between the followed icon and an add icon that calls focusUser with the thread's
				// member id.
				int relation = item.getMember().getRelation();
				if (relation != 5) {
					helper.setVisible(R.id.iv_focus_status, true);
					boolean relationship = item.getMember().getRelationship();
					if (relationship) {
						helper.setImageResource(R.id.iv_focus_status, R.drawable.ic_focused);
						helper.setOnClickListener(R.id.iv_focus_status, null); // 复用的行不再关注别人
					} else {
						helper.setImageResource(R.id.iv_focus_status, R.drawable.ic_add_focus);
						helper.setOnClickListener(R.id.iv_focus_status, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 请求加为好友接口：
								focusUser(item.getMember_id());
							}
						});

					}
				} else {
					helper.setVisible(R.id.iv_focus_status, false);
				}

				// The thread type string picks the row's label: "hot" and "friend" each have their
				// own label, and any other value gets a third one.
				if (item.getType().equals("hot")) {
					helper.setText(R.id.tv_type, "热门");
				} else if (item.getType().equals("friend")) {
					helper.setText(R.id.tv_type, "关注");
				} else {
					helper.setText(R.id.tv_type, "最新");
				}

				final GridView gvPictures = helper.getView(R.id.gvPictures);
				final ViewGroup.LayoutParams gvParams = gvPictures.getLayoutParams();
				// The grid is collapsed and the text shown first because a recycled row may still
				// carry the previous thread's size and visibility.
				gvParams.height = 0;
				gvPictures.setLayoutParams(gvParams);
				TextView tvContent = helper.getView(R.id.tv_content);
				tvContent.setVisibility(View.VISIBLE);
				if (item.getPictures() != null) {
					final int picturesCount = item.getPictures().size();
					// Inner adapter for the picture grid. picturesCount is captured so that every
					// cell can size itself from the total count.
					QuickAdapter<Picture> threadPicturesAdapter = new QuickAdapter<Picture>(getActivity(), R.layout.item_image_threadinfo, item.getPictures()) {
						@Override
						protected void convert(BaseAdapterHelper helper, Picture item) {
							final ImageView ivGvItemPicture = helper.getView(R.id.iv_threadinfo);
							final ViewGroup.LayoutParams ivParams = ivGvItemPicture.getLayoutParams();
							// Cell height equals cell width for a square cell. Counts of 2 and 4
							// both use two columns, so they share the half-width formula; 1 and
							// any count above 4 use the full content width.
							switch (picturesCount) {
								case 1:
									ivParams.height = screenWidth - paddingSize * 2;
									break;
								case 2:
									ivParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize) / 2;
									break;
								case 3:
									ivParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize * 2) / 3;
									break;
								case 4:
									ivParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize) / 2;
									break;
								default:
									ivParams.height = screenWidth - paddingSize * 2;
									break;
							}
							ivGvItemPicture.setLayoutParams(ivParams);
							helper.setImageUrl(ivGvItemPicture, item.getUrl() + "&width=" + StringUtil.Int2String(600) + "&height=" + StringUtil.Int2String(600), R.drawable.bg_default);
						}
					};
					
					// The grid height must cover every row of cells because the grid sits inside a
					// list row. With screenWidth 1080, padding 30 and spacing 15: 2 pictures give
					// (1080-60-15)/2 = 502; 3 give (1080-60-30)/3 = 330; 4 use two rows of 502
					// plus spacing, 1080-60-15 = 1005.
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
						gvParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize) / 2;
						break;
					case 3:
						gvPictures.setNumColumns(3);
						gvParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize * 2) / 3;
						break;
					case 4:
						gvPictures.setNumColumns(2);
						gvParams.height = screenWidth - paddingSize * 2 - extraSpacingSize;
						break;
					default:
						gvPictures.setNumColumns(1);
						gvParams.height = screenWidth - paddingSize * 2;
						break;
					}
					gvPictures.setLayoutParams(gvParams);
					gvPictures.setAdapter(threadPicturesAdapter);
					// 禁用图片网格的点击
					gvPictures.setClickable(false);
					gvPictures.setPressed(false);
					gvPictures.setEnabled(false);

					// With pictures, the text is limited to 3 lines and hidden when empty. Without
					// a picture list, it gets up to 8 lines.
					if (TextUtils.isEmpty(item.getContent())) {
						tvContent.setVisibility(View.GONE);
					} else {
						tvContent.setMaxLines(3);
						tvContent.setText(item.getContent());
					}
				} else {
					tvContent.setMaxLines(8);
					tvContent.setText(item.getContent());
				}

				// Liked is held as a string and compared with "true"; any other value shows the
				// grey heart.
				if (item.getLiked().equals("true")) {
					helper.setImageResource(R.id.iv_love, R.drawable.ic_love_yellow);
				} else {
					helper.setImageResource(R.id.iv_love, R.drawable.ic_love_gray);
				}
				helper.setText(R.id.tv_love_count, item.getLike_count() + " 人赞过");
				// The likes list is shared with the like handler below, which edits it in place
				// after a successful like or unlike.
				final List<ThreadLikeData> likesDataList = item.getLikes();
				final QuickAdapter<ThreadLikeData> likesImgAdapter = new QuickAdapter<ThreadLikeData>(getActivity(), R.layout.griditem_moviedom_img, likesDataList) {
					@Override
					protected void convert(BaseAdapterHelper helper, ThreadLikeData item) {
						if (item.getMember().getAvatar() != null) {
							helper.setImageUrl(R.id.iv_headImg,
									item.getMember().getAvatar().getUrl() + "&width=" + StringUtil.Int2String( 40) + "&height=" + StringUtil.Int2String(40), R.drawable.bg_default_solid_face);
						}
					}
				};
				helper.setAdapter(R.id.gv_love, likesImgAdapter);
				GridView gvLikes = helper.getView(R.id.gv_love);
				// Tapping a liker's avatar opens that member's personal page, with the id passed
				// as a string.
				gvLikes.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ThreadLikeData threadLikeData = (ThreadLikeData) parent.getItemAtPosition(position);
						// 跳转到点赞用户的个人页面去
						Intent intent = new Intent(getActivity(), PersonalActivity.class);
						intent.putExtra("userId", threadLikeData.getMember().getId() + "");
						startActivity(intent);
					}
				});

				// 底部区域点赞操作---------------------------------------------
				helper.setOnClickListener(R.id.rlLove, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreventDoubleClickUtil.isFastClick()) {
							mPbLike.setVisibility(View.VISIBLE);
							// 点赞------------------------------------------------------------
							if (isChangeableFlagLove) {
								isChangeableFlagLove = false;// 不再可触发点赞
								// The request body identifies the thread by id with target type
								// "Thread" and carries the stored remember_token.
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("target_id", item.getId() + "");
								map.put("target_type", "Thread");

								likeUrl = "";
								// An already-liked thread sends the cancel URL and any other sends
								// the save URL, so one tap toggles the state.
								if (item.getLiked().equals("true")) {
									likeUrl = Constant.Url.LIKE_CANCLE;
								} else {
									likeUrl = Constant.Url.LIKE_SAVE;
								}
								String remember_token = SPUtils.getString(getActivity(), "remember_token");
								map.put("remember_token", remember_token);
								HTTPUtils.postVolley(likeUrl, new VolleyListener() {
									@Override
									public void onResponse(String response) {
										mPbLike.setVisibility(View.GONE);
										ThreadLikeRoot threadLikeRoot = JsonUtil.getObject(response, ThreadLikeRoot.class);
										// Local state changes only on status 200. Any other status
										// just releases the like flag, with no toast and no change
										// to the row.
										if (threadLikeRoot.getStatus() == 200) {
											if (item.getLiked().equals("true")) {
												likeUrl = Constant.Url.LIKE_SAVE;
												item.setLiked("false");
												helper.setImageResource(R.id.iv_love, R.drawable.ic_love_gray);
												helper.setText(R.id.tv_love_count, (item.getLike_count() - 1) + " 人赞过");
												item.setLike_count(item.getLike_count() - 1);

												// Unlike removes every liker entry whose member id
												// matches the logged-in user, then rebinds the
												// avatar grid.
												for (Iterator<ThreadLikeData> iterator = likesDataList.iterator(); iterator.hasNext();) {
													ThreadLikeData threadLikeData = iterator.next();
													if (threadLikeData.getMember().getId() == MyApplication.getUserInfo().getId()) {
														iterator.remove();
													}
												}
												likesImgAdapter.replaceAll(likesDataList);
											} else {
												likeUrl = Constant.Url.LIKE_CANCLE;
												item.setLiked("true");
												helper.setImageResource(R.id.iv_love, R.drawable.ic_love_yellow);
												helper.setText(R.id.tv_love_count, (item.getLike_count() + 1) + " 人赞过");
												item.setLike_count(item.getLike_count() + 1);
												// Like puts the liker record returned by the server
												// at the front, so the user's avatar appears first.
												likesDataList.add(0, threadLikeRoot.getData());
												likesImgAdapter.replaceAll(likesDataList);
												likesImgAdapter.notifyDataSetChanged();
											}
											Toastor.showSingletonToast(getActivity(), threadLikeRoot.getMessage());
										}
										// Reached for every parsed response, whatever the status,
										// so a rejected request does not block later taps.
										isChangeableFlagLove = true;// 可再次触发点赞
									}

									@Override
									public void onErrorResponse(VolleyError error) {
										mPbLike.setVisibility(View.GONE);
										Toastor.showSingletonToast(getActivity(), "操作失败");
										isChangeableFlagLove = true;// 可再次触发点赞
									}
								}, map);
							}
						}
					}
				});
				// 底部区域点赞操作结束---------------------------------------------

				helper.setOnClickListener(R.id.rlComment, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 跳转到详细页面进行评论
						Intent intent = new Intent(getActivity(), ThreadInfoActivity.class);
						intent.putExtra("action", "comment");//从点击评论进入
						intent.putExtra("threadId", item.getId());
						startActivity(intent);
					}
				});
				
		
				// 点击转发
				helper.setOnClickListener(R.id.rlShare, new OnClickListener() {
					@Override
					public void onClick(View v) {
						int threadId = item.getId();
						// Sharing needs only the thread id; ShareUtil builds the rest.
						ShareUtil.shareThread(getActivity(), threadId);
					}
				});

				// 点击进入点赞用户列表
				helper.setOnClickListener(R.id.rlRight, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!PreventDoubleClickUtil.isFastClick()) {
							int threadId = item.getId();
							Intent intent = new Intent(getActivity(), ThreadLikeListActivity.class);
							intent.putExtra("threadId", threadId);
							// Request code 0 is not handled in onActivityResult, so nothing
							// happens here when that screen returns.
							startActivityForResult(intent, 0);
						}
					}
				});
			}
		};

		mLvContent.setAdapter(mThreadDataAdapter);
		mLvContent.setOnItemClickListener(this);
		// 请求数据
		LOADFLAG = 0;
		// The first load always asks for page 1 with five threads.
		paramsStr = "?limit=5&page=" + 1;
		loadListData(paramsStr);
		mLvContent.requestFocus();
	}
	
	/**
	 * Sends a follow request for userId. On success it broadcasts successed_focususer, which this
	 * fragment's own receiver also gets, so every row by that member switches to the followed
	 * icon. A JSON key that is missing or of the wrong type throws JSONException, which shows the
	 * same failure toast as a network error.
	 */
	private void focusUser(int userId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", StringUtil.Int2String(userId));
		map.put("remember_token",SPUtils.getString(getActivity(), "remember_token") + "");
		HTTPUtils.postVolley(Constant.Url.ADD_FRIEND, new VolleyListener() {
			@Override
			public void onResponse(String response) {
				// JSONObject、getString方法会报异常
				try {
					JSONObject jsonObject = new JSONObject(response);
					String msg = jsonObject.getString("message");
					// A non-200 status only shows the server's message; nothing else changes.
					if (jsonObject.getInt("status") != 200) {
						Toastor.showSingletonToast(getActivity(), msg + "");
					} else {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						if (jsonData != null) {
							boolean is_he_friend = jsonData.getBoolean("is_he_friend");//是否为好友
							String letter = jsonData.getString("letter");
							JSONObject jsonMember = jsonData.getJSONObject("member");
							UserInfo member = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);
							
							
							// Sent before the friend check, so followers who are not mutual
							// friends still update the rows here.
							Intent focusedIntent = new Intent("com.mw.onemovie.successed_focususer");
							focusedIntent.putExtra("key_focused_user_id", member.getId());
							getActivity().sendBroadcast(focusedIntent);
							// When the server reports is_he_friend, the member is added to the
							// in-memory chat contact list keyed by username, a friend-list refresh
							// is broadcast with the letter, avatar, nickname, id and username, and
							// the meet dialog opens with that username.
							if (is_he_friend) {
								// 环信，添加好友
								EaseUser	easeUser = new EaseUser(member.getUsername());
								easeUser.setUserId(member.getId());
								easeUser.setNick(member.getNickname());
								easeUser.setAvatar(member.getAvatar_url() + "&width=100&height=100");
									DemoHelper.getInstance().getContactList().put("" + member.getUsername(), easeUser);// 添加到内存
								// 发送广播，刷新好友列表
								Intent intent = new Intent("com.mw.onemovie.refresn_friendlist_for_addfriend");
								intent.putExtra("letter", letter);
								intent.putExtra("path", member.getAvatar_url());
								intent.putExtra("nickname", member.getNickname());
								intent.putExtra("userid", StringUtil.Int2String(member.getId()));
								intent.putExtra("username", member.getUsername());
								getActivity().sendBroadcast(intent);
								//去添加好友对话框
								startActivity(new Intent(getActivity(), MeetDialogActivity.class).putExtra("username", "" + member.getUsername())//环信id
										.putExtra("nickname", "" + member.getNickname())
										.putExtra("faceUrl", "" + member.getAvatar_url()));
							}
						}
					}
				} catch (JSONException e) {
					// Also covers a response with status 200 whose data lacks one of the expected
					// keys.
					Toastor.showSingletonToast(getActivity(), "关注失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(getActivity(), "关注失败");
			}

		}, map);
	}

	/**
	 * Shows a dialog with an emoji text box. OK dismisses the dialog and sends the text as a
	 * one-to-one chat message to toChatUsername, and Cancel only dismisses it. A send exception is
	 * printed and not shown to the user.
	 */
	private void sendMessage(final String toChatUsername) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.layout_befriend_send_message, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		
		final AlertDialog dialog = builder.show();

		final EmojiEditText etContent = (EmojiEditText) view.findViewById(R.id.et_content);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);

		tvCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 发送消息
				EMMessage emMsg = EMMessage.createTxtSendMessage(etContent.getText().toString(), toChatUsername);
				emMsg.setChatType(ChatType.Chat);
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

	private void initView(LayoutInflater inflater, ViewGroup container) {
		// Inflates the root view kept in the view field, which onCreateView returns. It also sets
		// up the loading and error states, the refresh labels and the layout sizes, then registers
		// the broadcast receiver.
		view = inflater.inflate(R.layout.fragment_thread, container, false);
		
		mRLloading = (RelativeLayout) view.findViewById(R.id.rlLoading);
		mStubError = (ViewStub) view.findViewById(R.id.rlLoadError);
		showLoadingLayout();
		mPbLike = (ProgressBar) view.findViewById(R.id.pb_like);
		view.findViewById(R.id.rlBack).setOnClickListener(this);
		view.findViewById(R.id.rlDropdown).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which calls onRefresh, and pull-up, which calls onLoadMore.
		mPullRefreshListView.setMode(Mode.BOTH);
		startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("加载中...");
		startLabels.setReleaseLabel("放开以刷新...");

		endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在加载更多...");
		endLabels.setReleaseLabel("放开以刷新...");
		// Only the pull-up footer loses its loading drawable; the header keeps the library's.
		endLabels.setLoadingDrawable(null);

		mLvContent = mPullRefreshListView.getRefreshableView();
		// Image loading pauses while the list scrolls and flings, and resumes when it stops.
		mLvContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// 设置下拉刷新监听器
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onLoadMore();
			}
		});
		// Created here so the adapter in initData and the receiver registered below both work on
		// this single list instance.
		mThreadDataList = new ArrayList<ThreadData>();
		cornerSize = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
		dateFormat = new DateFormat();
		// Screen width is read once, so the picture sizes follow the width at creation time.
		screenWidth = WindowUtil.getScreenWidth(getActivity());
		paddingSize = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
		extraSpacingSize = getResources().getDimensionPixelSize(R.dimen.dimen_5_dip);
		
		
		// Listens for thread publish and delete, and for follow and unfollow results, including
		// the ones focusUser broadcasts.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mw.onemovie.publishthread");
		filter.addAction("com.mw.onemovie.deletethread");
		filter.addAction("com.mw.onemovie.successed_focususer");
		filter.addAction("com.mw.onemovie.cancle_focususer");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * The guide is shown once per class name: the flag is stored before the guide opens, so later
	 * creations skip it.
	 */
	private void initGuide() {
		boolean isGuided = MyPreferences.activityIsGuided(getActivity(), this.getClass().getName());
		if (!isGuided) {
			// 记录Activity已被引导过
			MyPreferences.setIsGuided(getActivity(), this.getClass().getName());
			startActivity(new Intent(getActivity(), GuideAcitivity.class).putExtra("guide_activity", "THREADACTIVITY"));
		}
	}

	/**
	 * Handles the header buttons and the two buttons inside the popup created by
	 * initmPopupWindowView. A fast second tap is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (!PreventDoubleClickUtil.isFastClick()) {
			switch (v.getId()) {
				case R.id.rlDropdown:
					startActivityForResult(new Intent(getActivity(), PublishedActivity.class), Constant.Action.UPDATE_THREADLIST);
					break;
				case R.id.rlBack:
					getActivity().finish();
					break;
				// The popup is closed before leaving so it is not left showing over the next
				// screen.
				case R.id.rlayoutImage:
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					startActivity(new Intent(getActivity(), PictureListActivity.class));

					break;
				case R.id.rlayoutCamera:
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					photo();
					break;
			}
		}
	}

	/**
	 * Builds the picture-source popup with a fade animation. The two option views route their
	 * clicks to this fragment's onClick.
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getActivity().getLayoutInflater().inflate(R.layout.popview_item, null, false);
		// 创建PopupWindow实例
		int intX = (int) getResources().getDimension(R.dimen.dimen_126_dip);
		int intY = (int) getResources().getDimension(R.dimen.dimen_104_dip);
		popupwindow = new PopupWindow(customView, intX, intY);
		// 动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 点击其他地方消失
		popupwindow.setFocusable(true);
		// Focusable plus a background drawable lets a touch outside the popup close it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content closes it and drops the reference, so the null
				// checks in onClick skip it afterwards. Returning false leaves the event
				// unconsumed.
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
	 * Builds a file under MyPicture on external storage when it is mounted, otherwise under the
	 * system root directory. It creates the folder if needed, stores the path, and asks the camera
	 * app to write the photo to that file.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		if (hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// Named after the current time in milliseconds, such as 1234567890123.jpg, so every
		// capture gets its own file.
		file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// path is already set at this point, so onSaveInstanceState keeps it even if the fragment
		// is recreated while the camera is open.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * True only when external storage reports the mounted state.
	 */
	public static boolean hasSDcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Clears the feed adapter and the image memory cache, then unregisters the receiver that
	 * initView registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Bimp.LENGTH = 0;
		mThreadDataAdapter.clear();
		UILUtils.clearMemoryCache();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 加载列表数据
	 */
	private void loadListData(String params) {
		String remember_token = SPUtils.getString(getActivity(),
				"remember_token");
		// The URL is the base list URL plus paramsStr plus the token. For the first load this
		// gives "?limit=5&page=1&remember_token=" followed by the stored token.
		HTTPUtils.getVolley(Constant.Url.THREAD_GET_THREADLISTURL + params + "&remember_token=" + remember_token, new VolleyListener() {
			@Override
			public void onResponse(String response) {
				// Formatted with hh, a 12-hour clock, and shown by the next pull-down.
				timeStr = dateFormat.format("hh:mm:ss", new Date()).toString();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");
					String data = jsonObject.getString("data");
					if (status == 200) {
						List<ThreadData> list = JsonUtil.getObjects(data, ThreadData.class);
						if (list.size() > 0) {
							// Every case appends. A pull-down still ends up with only the new page
							// because onRefresh empties the list before it sends the request.
							switch (LOADFLAG) {
								case 2:
									// 上拉加载
									mThreadDataList.addAll(list);
									break;
								case 1:
									// 下拉刷新
									mThreadDataList.addAll(list);
									break;
								case 0:
									// 初始加载数据
									mThreadDataList.addAll(list);
									break;
							}
							mThreadDataAdapter.replaceAll(mThreadDataList);
							showLoadSuccessLayout();
						} else {
							// An empty page changes the layout only on the first load, where it
							// also hides the loading view. Pull-down and pull-up just show a
							// toast.
							if (LOADFLAG == 0) {
								showLoadSuccessLayout();
								Toastor.showSingletonToast(getActivity(), "关注圈圈暂时为空，多关注些人吧~");
							} else if (LOADFLAG == 1) {
								//下拉刷新没有新的东西
								Toastor.showSingletonToast(getActivity(), "已经是最新数据咯~");
								
							} else if (LOADFLAG == 2) {
								//上拉加载没有新的数据
								Toastor.showSingletonToast(getActivity(), "没有更多内容咯~");
							}
						}
						list.clear();
					} else {
						// A failed pull-up gives back its page number so the next pull-up asks for
						// the same page again.
						if (LOADFLAG == 2) {
							mPageInt--;
						}
						showLoadErrorLayout();
						Toastor.showSingletonToast(getActivity(), message);
					}
					// Every path ends the refresh animation, so the list does not stay stuck in
					// its loading state.
					mPullRefreshListView.onRefreshComplete();
				} catch (JSONException e) {
					showLoadErrorLayout();
					Toastor.showSingletonToast(getActivity(), "获取服务器数据失败~");
					mPullRefreshListView.onRefreshComplete();
				}
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Same rollback as the non-200 branch: after three successful pages, a failed
				// request for page 4 leaves mPageInt at 3.
				if (LOADFLAG == 2) {
					mPageInt--; // 这一页没有加载到，下次上拉再加载它
				}
				showLoadErrorLayout();
				Toastor.showSingletonToast(getActivity(), "获取服务器数据失败~");
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	// 下啦刷新
	public void onRefresh() {
		// Resets to page 1 and empties the list before requesting it, so the response replaces the
		// feed. The rows on screen stay until the response rebinds the adapter.
		mPageInt = 1;
		// Uses the time of the previous response; before any response, timeStr is still null.
		startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
		mThreadDataList.clear();
		mThreadDataList.removeAll(mThreadDataList);
		paramsStr = "?limit=5&page=" + 1;
		LOADFLAG = 1;
		loadListData(paramsStr);
	}

	// 上拉加载更多
	public void onLoadMore() {
		// After the first load, the first pull-up requests "?direction=next&limit=5&page=2".
		mPageInt++;
		paramsStr = "?direction=" + "next" + "&limit=5" + "&page=" + StringUtil.Int2String(mPageInt);
		LOADFLAG = 2;
		loadListData(paramsStr);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the thread detail for the tapped row, using a request code defined in Constant.
		ThreadData threadData = (ThreadData) parent.getItemAtPosition(position);
		int threadId = threadData.getId();
		// 跳转到详细页面
		Intent intent = new Intent(getActivity(), ThreadInfoActivity.class);
		intent.putExtra("threadId", threadId);
		startActivityForResult(intent, Constant.Code.REQUEST_THREADINFO);
	}
	/**
	 * Hides both the loading view and the error view, if the error view has been inflated.
	 */
	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the loading view and hides the error view. The retry tap calls it before onRefresh.
	 */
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
		// The stub can be inflated only once, so the first error inflates it and wires the retry
		// image, and later errors just show it again.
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
	
	/**
	 * Keeps the feed in step with events from other screens. Each action updates mThreadDataList
	 * and then rebinds the adapter.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A newly published thread empties the feed, shows the loading view and reloads page
			// 1.
			if (intent.getAction().equals("com.mw.onemovie.publishthread")) {
				mThreadDataList.removeAll(mThreadDataList);
				mThreadDataAdapter.replaceAll(mThreadDataList);
				// 请求数据
				mThreadDataList.clear();
				mThreadDataAdapter.clear();
				showLoadingLayout();
				onRefresh();
			}
			if (intent.getAction().equals("com.mw.onemovie.deletethread")) {
				// Removes every thread with the broadcast id. With no delete_id extra, the id
				// defaults to 0.
				int deleteId = intent.getIntExtra("delete_id", 0);
				
				for (Iterator<ThreadData> iterator = mThreadDataList.iterator();iterator.hasNext();) {
					ThreadData thread = iterator.next();
					if (thread.getId() == deleteId) {
						iterator.remove();
					}
				}
				mThreadDataAdapter.replaceAll(mThreadDataList);
			}
			if (intent.getAction().equals("com.mw.onemovie.successed_focususer")) {
				// Marks every thread by the followed member as followed, so those rows show the
				// followed icon with no click action.
				int foucusedUserId = intent.getIntExtra("key_focused_user_id", 0);
				for (int i = 0; i < mThreadDataList.size(); i++) {
					ThreadData thread = mThreadDataList.get(i);
					if (thread.getMember_id() == foucusedUserId) {
						thread.getMember().setRelationship(true);
						mThreadDataList.set(i, thread);
					}
				}
				mThreadDataAdapter.replaceAll(mThreadDataList);
			}	
			if (intent.getAction().equals("com.mw.onemovie.cancle_focususer")) {
				// The user id arrives as a string extra and is parsed with StringUtil. Without it,
				// the broadcast is ignored.
				if (intent.hasExtra("userId")) {
					int cancleFocusUserId = StringUtil.String2Int(intent.getStringExtra("userId"));
					for (int i = 0; i < mThreadDataList.size(); i++) {
						ThreadData thread = mThreadDataList.get(i);
						if (thread.getMember_id() == cancleFocusUserId) {
							thread.getMember().setRelationship(false);
							mThreadDataList.set(i, thread);
						}
					}
					mThreadDataAdapter.replaceAll(mThreadDataList);
				}
			}
		}
	}
}
