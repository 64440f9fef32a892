/*
 * Shows one thread (a post) in detail. onCreate reads the thread id and an optional action from
 * the intent, builds the views and adapters in initView, shows the loading layout and fetches the
 * thread with a GET request. parseThreadDatas turns the JSON reply into threadData and fills in
 * the author header, a picture grid sized by picture count, the like avatars and the comment list.
 * Later like, comment, reply and delete requests edit threadData, likesDataList and commentList in
 * place and push them back through their adapters. mReplyId, likeUrl and isChangeableFlagLove
 * carry state between taps and network callbacks, and mHandler scrolls the page after content
 * changes.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quasalio.emoji.view.EmojiEditText;
import com.quasalio.emoji.view.EmojiTextView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Picture;
import com.quasalio.onemovie.bean.ThreadComment;
import com.quasalio.onemovie.bean.ThreadData;
import com.quasalio.onemovie.bean.ThreadLikeData;
import com.quasalio.onemovie.bean.ThreadLikeRoot;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.TimeUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.WindowUtil;
import com.quasalio.onemovie.view.SlidingLayout;
import com.quasalio.onemovie.view.SlidingView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 话题详情
 */
public class ThreadInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 后退按钮
	 */
	private RelativeLayout rlBack;
	
	/**
	 * Id of the shown thread, read from the "threadId" extra. It is sent with the load, comment,
	 * like, share, report, like-list and thread-delete requests.
	 */
	private int threadId;
	/**
	 * 头像,名字,话题内容,赞和评论数,赞和评论item
	 */
	private ImageView ivUser,ivDelete,ivReportThread,ivLove;
	private TextView tvName,tvTime,tvContent,tvLoveCount;
	private GridView gvPictures;
	private RelativeLayout rlLove,rlShare;
	
	private EmojiEditText mEtComment;
	private TextView mTvSendComment;
	private GridView gvLikes;
	private RelativeLayout rlRight;
	private ListView lvComments;
	private RelativeLayout rlComment;
	
	/**
	 * Optional intent extra that stays empty when the extra is empty or missing. When it equals
	 * "comment", initView focuses the comment box and asks for the soft keyboard.
	 */
	private String action = "";
	
	private SlidingLayout mSlidingLayout;
	private ScrollView svThreadInfo;
	
	/**
	 * 话题对于的数据bean
	 */
	private ThreadData threadData;
	
	/**
	 * 用户头像,点赞头像,图片的宽高及间距
	 */
	private int headWidthSize,headHeightSize,
				likeWidthSize,likeHeightSize,
				picWidthSize,picHeightSize, extraSpacingSize;
	
	
	/**
	 * Built only after the thread has loaded and only when it has pictures. Its cell heights
	 * depend on the picture count captured at that time.
	 */
	private QuickAdapter<Picture> threadPicturesAdapter;
	/**
	 * Backing list for the like-avatar grid. It is filled from the thread reply and then edited in
	 * place by changeLoveStatus, which passes it back to likesImgAdapter.
	 */
	private List<ThreadLikeData> likesDataList;
	private QuickAdapter<ThreadLikeData> likesImgAdapter;
	
	/**
	 * Backing list for the comment list. Entries are appended from the thread reply and by
	 * commitComment, and removed by deleteComment.
	 */
	private List<ThreadComment> commentList;
	private QuickAdapter<ThreadComment> commentListAdapter;
	
	
	private InputMethodManager inputMethodManager;

	/**
	 * Screen width and outer padding in pixels. parseThreadDatas combines them with
	 * extraSpacingSize to derive the picture grid height and the cell heights.
	 */
	private int screenWidth;
	private int paddingSize;
	private RelativeLayout mRLloading;
	private ViewStub mStubError;
	/**
	 * Error view inflated lazily from mStubError on the first load failure. It stays null until
	 * then, so the show methods null-check it.
	 */
	private View mError;
	
	/**
	 * Scrolls the page: message 1 jumps to the bottom after a comment is posted, and message 2
	 * jumps to the top after the thread loads. Sending the scroll as a message makes it run after
	 * the current callback returns, not in the middle of it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				svThreadInfo.fullScroll(ScrollView.FOCUS_DOWN);
				break;

			case 2:
				svThreadInfo.fullScroll(ScrollView.FOCUS_UP);
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sliding layout is created before setContentView. The page listener on its sliding
		// view, attached in initView, closes the screen.
		mSlidingLayout = new SlidingLayout(this);
		
		setContentView(R.layout.activity_threadinfo);
		// A missing extra gives 0.
		threadId = getIntent().getIntExtra("threadId", 0);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("action"))) {
			action = getIntent().getStringExtra("action");
		}
		
		// initView must run before the load. parseThreadDatas writes into the views and adapter
		// lists it creates, and showLoadingLayout reads mRLloading.
		initView();
		showLoadingLayout();
		loadThreadData();
		
	}
	
	private void initView() {
		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		//控件后退按钮
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlBack.setOnClickListener(this);
		
		//删除和举报
		ivDelete = (ImageView) findViewById(R.id.ivDeleteThread);
		ivReportThread = (ImageView) findViewById(R.id.ivReportThread);
		ivDelete.setOnClickListener(this);
		ivReportThread.setOnClickListener(this);
		
		
		//头像
		ivUser = (ImageView) findViewById(R.id.iv_user);
		
		//名字
		tvName = (TextView) findViewById(R.id.tv_name);
		
		//时间
		tvTime = (TextView) findViewById(R.id.tv_time);
		
		//话题图片
		gvPictures = (GridView) findViewById(R.id.gvPictures);
		
		//内容
		tvContent = (TextView) findViewById(R.id.tv_content);
		
		//点赞按钮
		rlLove = (RelativeLayout) findViewById(R.id.rlLove);
		ivLove = (ImageView) findViewById(R.id.iv_love);
		tvLoveCount = (TextView) findViewById(R.id.tv_love_count);
		
		//分享按钮
		rlShare = (RelativeLayout) findViewById(R.id.rlShare);
		rlShare.setOnClickListener(this);
		
		//点赞列表图标
		gvLikes = (GridView) findViewById(R.id.gv_love);
		rlRight = (RelativeLayout) findViewById(R.id.rlRight);
		lvComments = (ListView) findViewById(R.id.lvComments);
		svThreadInfo = (ScrollView) findViewById(R.id.svThreadInfo);
		
		//评论布局
		rlComment = (RelativeLayout) findViewById(R.id.rlComment);
		mEtComment = (EmojiEditText) findViewById(R.id.et_comment);
		mTvSendComment = (TextView) findViewById(R.id.tv_send_commet);
		
		rlRight.setOnClickListener(this);
		rlComment.setOnClickListener(this);
		mTvSendComment.setOnClickListener(this);
		
		
		//屏幕宽度及图片间距,用于计算图片高度
		screenWidth = WindowUtil.getScreenWidth(getApplicationContext());
		// Padding and spacing in pixels. The height formulas count paddingSize twice, once for
		// each side, and extraSpacingSize once for each gap between columns.
		paddingSize = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
		extraSpacingSize = getResources().getDimensionPixelSize(R.dimen.dimen_5_dip);
		
		//设置用户头像,点赞列表图标,图片加载宽高
		headWidthSize = 70;
		// Requested pixel sizes that are appended as width and height query parameters to image
		// URLs: 70 for the author avatar, 300 for grid pictures and 40 for like avatars.
		headHeightSize = 70;
		
		picHeightSize = 300;
		picWidthSize = 300;
		
		likeHeightSize = 40;
		likeWidthSize = 40;
		
		
		likesDataList = new ArrayList<ThreadLikeData>();
		likesImgAdapter = new QuickAdapter<ThreadLikeData>(this, R.layout.griditem_moviedom_img, likesDataList) {
            @Override
			protected void convert(BaseAdapterHelper helper, ThreadLikeData item) {
                // Likes whose member has no avatar object set no image URL for that cell.
                if (item.getMember().getAvatar() != null) {
					helper.setImageUrl(R.id.iv_headImg, item.getMember().getAvatar().getUrl()
							+ "&width=" + StringUtil.Int2String(likeWidthSize)
							+ "&height=" + StringUtil.Int2String(likeHeightSize),
							R.drawable.bg_default_solid_face);
				}
            }

        };
        gvLikes.setAdapter(likesImgAdapter);
        // Tapping a like avatar opens that liker's profile and passes the member id as a string.
        gvLikes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ThreadLikeData threadLikeData = (ThreadLikeData) parent.getItemAtPosition(position);
				Intent intent = new Intent(ThreadInfoActivity.this, PersonalActivity.class);
				intent.putExtra("userId", "" + threadLikeData.getMember().getId());
				startActivity(intent);
			}
		});
        
        commentList = new ArrayList<ThreadComment>();
        // Each comment row shows a rounded avatar, the nickname, the content styled by
        // textColorDifferent and a relative time. Tapping the avatar opens the commenter's profile
        // using member_id.
        commentListAdapter = new QuickAdapter<ThreadComment>(this, R.layout.item_threadcomment, commentList) {
            @Override
			protected void convert(BaseAdapterHelper helper, final ThreadComment item) {
				final EmojiTextView tvNickname = helper.getView(R.id.tv_nickname);
				EmojiTextView tvComment = helper.getView(R.id.tv_comment);
				TextView tvTime = helper.getView(R.id.tv_time);

				// The avatar is requested at 100x100, and extraSpacingSize is passed as the
				// rounding argument. A null avatar URL becomes an empty string instead of a URL
				// with size parameters.
				helper.setRoundedImageUrl(R.id.iv_user, item.getMember().getAvatar_url() != null ? (item.getMember().getAvatar_url() + "&width=100&height=100") : "", R.drawable.bg_default_solid_face, extraSpacingSize);
				tvNickname.setText(item.getMember().getNickname());
				
				textColorDifferent(item.getContent(), tvComment);
				
				tvTime.setText(TimeUtil.getTimeString2(item.getCreated_at()));
				helper.setOnClickListener(R.id.iv_user, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ThreadInfoActivity.this, PersonalActivity.class);
						intent.putExtra("userId", String.valueOf(item.getMember_id()));
						startActivity(intent);
					}
				});
            }

        };
        lvComments.setAdapter(commentListAdapter);
        // Tapping a comment opens the action dialog for that comment.
        lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ThreadComment threadComment = (ThreadComment) parent.getItemAtPosition(position);
				showCommentDialog(threadComment);
			}
		});
        
        // Closes the screen as soon as the sliding view reports scrolling at page position 1.
        // onPageSelected does nothing.
        mSlidingLayout.getSlidingView().setOnPageChangeListener(new SlidingView.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (position == 1) {
					finishActivity();
				}
			}
		});
      
        // When opened with action "comment", the input is focused and the keyboard is requested
        // immediately.
        if (!TextUtils.isEmpty(action) && action.equals("comment")) {
			mEtComment.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}
	
	public void textColorDifferent(String myString, EmojiTextView tv) {
		// The colon is searched for only after the first "@", so a colon earlier in the text does
		// not count.
		if (myString.contains("@") && myString.indexOf(":", myString.indexOf("@")) != -1) {
			SpannableString text = new SpannableString(myString);
			int len = myString.length();
			int startPosition = myString.indexOf("@");
			int endPosition = myString.indexOf(":", startPosition);
			LogUtil.error("len:"+len+"---startPosition:"+startPosition+"---endPosition:"+endPosition);
			text.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.myTextStyleYellow), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.myTextStyleContent), 0, startPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.myTextStyleContent), endPosition, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(text, TextView.BufferType.SPANNABLE);
		}else {
			tv.setText(myString);
		}
	}

	/**
	 * Id of the comment being replied to; 0 means a plain comment. The dialog's reply action sets
	 * it, and it is reset by tapping rlComment and after a successful send.
	 */
	private int mReplyId = 0;
	
	/**
	 * Builds a 200dip-wide dialog of comment actions. Report is always hidden and copy is always
	 * shown. When the current user owns the thread or the comment, reply is hidden and delete is
	 * shown; otherwise delete is hidden. It reads threadData, so it depends on the thread having
	 * loaded.
	 */
	private void showCommentDialog(final ThreadComment threadComment) {
		boolean isOwnThread = false;	//是否是我的动态
		if (MyApplication.getUserInfo().getId() == threadData.getMember().getId()) {
			isOwnThread = true;
		}
		
		boolean isOwnComment = false;	//是否是我的评论
		if (MyApplication.getUserInfo().getId() == threadComment.getMember_id()) {
			isOwnComment = true;
		}
		
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = getLayoutInflater().inflate(R.layout.layout_dialog_comment, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		int width = getResources().getDimensionPixelSize(R.dimen.dimen_200_dip);
		params.width = width;
		dialog.getWindow().setAttributes(params);
		
		RelativeLayout rlCommentReply,rlCommentCopy,rlCommentReport,rlCommentDelete,rlCommentCancle;
		rlCommentReply = (RelativeLayout) view.findViewById(R.id.rl_comment_reply);
		rlCommentCopy = (RelativeLayout) view.findViewById(R.id.rl_comment_copy);
		rlCommentReport = (RelativeLayout) view.findViewById(R.id.rl_comment_report);
		rlCommentDelete = (RelativeLayout) view.findViewById(R.id.rl_comment_delete);
		rlCommentCancle = (RelativeLayout) view.findViewById(R.id.rl_comment_cancle);
		
		rlCommentReport.setVisibility(View.GONE);
		
		if (isOwnThread || isOwnComment) {
			rlCommentReply.setVisibility(View.GONE);
		}else {
			rlCommentDelete.setVisibility(View.GONE);
		}
		
		rlCommentReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only records the target and changes the hint. The reply is sent when the user
				// presses send, which passes mReplyId to commitComment.
				mReplyId = threadComment.getId();
				mEtComment.setHint("回复" + threadComment.getMember().getNickname() + "：");
				
			}
		});
		
		rlCommentCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
				// Copies the raw content, including any "@name:" prefix, without its styling.
				cmb.setText(threadComment.getContent());
				Toastor.showSingletonToast(getApplicationContext(), "复制成功");
			}
		});
		
		rlCommentReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		
		rlCommentDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes before the request, and the list changes only after the server
				// confirms.
				deleteComment(threadComment.getId());
			}
		});
		
		rlCommentCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Posts the comment id with the saved token. On status 200 it shows the server message,
	 * removes every entry with that id from commentList and refreshes the adapter. Other statuses
	 * change nothing, while network errors and unparsable JSON show a toast.
	 */
	private void deleteComment(final int comment_id) {
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		Map<String, String> map = new HashMap<String, String>();
		map.put("remember_token", remember_token);
		map.put("id", StringUtil.Int2String(comment_id));
		
		HTTPUtils.postVolley(Constant.Url.POST_THREAD_COMMENT_REMOVE, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(getApplicationContext(), "删除失败");
			}
			
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("message");
					if (status == 200) {
						Toastor.showSingletonToast(getApplicationContext(), msg);
						Iterator<ThreadComment> iterator = commentList.iterator();
						while (iterator.hasNext()) {
							ThreadComment threadComment = iterator.next();
							if (threadComment.getId() == comment_id) {
								iterator.remove();
							}
							commentListAdapter.replaceAll(commentList);
						}
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(), "获取数据失败！");
				}
			}
		}, map);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending scroll messages so they cannot reach views after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
	

	/**
	 * 加载话题详情数据
	 */
	private void loadThreadData() {
		// The id and token go into the query string, and parseThreadDatas handles the reply. A
		// network error switches to the error layout, which offers a retry.
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		HTTPUtils.getVolley(Constant.Url.THREAD_GET_THREADINFO + "?id=" + StringUtil.Int2String(threadId) + "&remember_token=" + remember_token, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				showLoadErrorLayout();
				Toastor.showSingletonToast(ThreadInfoActivity.this, "获取动态详情失败！");
			}
			
			@Override
			public void onResponse(String arg0) {
				parseThreadDatas(arg0);
			}
		});
	}
	
	/**
	 * 解析话题详情数据
	 */
	private void parseThreadDatas(String arg0) {
		// Only status 200 with a non-empty data field counts as success. Status 402 shows the
		// error layout and the server message, any other status changes nothing, and a JSON parse
		// failure only shows a toast.
		try {
			JSONObject jsonObject = new JSONObject(arg0);
			int status = jsonObject.getInt("status");
			String msg = jsonObject.getString("message");
			if (status == 200 && !StringUtil.isEmpty(jsonObject.getString("data"))) {
				showLoadSuccessLayout();
				// Kept as a field because the comment dialog, the like toggle and the avatar click
				// read it later.
				threadData = JsonUtil.getObject(jsonObject.getString("data"), ThreadData.class); 
				
				// The author avatar is loaded at 70x70, and its click listener is attached only
				// when loading completes. The no-avatar branch sets the default image and attaches
				// the listener straight away.
				if (threadData.getMember().getAvatar() != null) {
					UILUtils.loadImage(threadData.getMember().getAvatar().getUrl() + "&width=" + StringUtil.Int2String(headWidthSize)
							+ "&height=" + StringUtil.Int2String(headHeightSize), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							ivUser.setImageBitmap(arg2);
							ivUser.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ThreadInfoActivity.this, PersonalActivity.class);
									intent.putExtra("userId", StringUtil.Int2String(threadData.getMember().getId()));
									startActivity(intent);
								}
							});
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
				}else {
					ivUser.setImageResource(R.drawable.bg_default_solid_face);
					ivUser.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ThreadInfoActivity.this, PersonalActivity.class);
							intent.putExtra("userId", StringUtil.Int2String(threadData.getMember().getId()));
							startActivity(intent);
						}
					});
				}
				
				// The owner sees the delete button; everyone else sees report instead.
				if (MyApplication.getUserInfo().getId() == threadData.getMember().getId()) {
					ivDelete.setVisibility(View.VISIBLE);
					ivReportThread.setVisibility(View.GONE);
				}else {
					ivDelete.setVisibility(View.GONE);
					ivReportThread.setVisibility(View.VISIBLE);
				}
				
				
				tvName.setText(threadData.getMember().getNickname());
				tvTime.setText(TimeUtil.getTimeString(threadData.getCreated_at()));
				
			
				// The layout depends on the picture count. One picture takes the full inner width
				// in one column, two and three split a single row into that many columns, and four
				// form a 2x2 grid. Any other count falls back to one full-width column.
				if (threadData.getPictures() != null) {
					final int picturesCount = threadData.getPictures().size();
					// Each cell height is the inner width minus the column gaps, divided by the
					// column count. With screenWidth 1080, paddingSize 30 and extraSpacingSize 15,
					// two pictures get (1080 - 60 - 15) / 2 = 502 and three get (1080 - 60 - 30) /
					// 3 = 330, with integer division dropping the remainder.
					threadPicturesAdapter = new QuickAdapter<Picture>(this, R.layout.item_image_threadinfo, threadData.getPictures()) {
			            @Override
						protected void convert(BaseAdapterHelper helper, Picture item) {
			            	ImageView ivGvItemPicture = helper.getView(R.id.iv_threadinfo);
			            	
			            	ViewGroup.LayoutParams ivParams = ivGvItemPicture.getLayoutParams();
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
							// Four pictures use the same two-column cell height as two pictures.
							case 4:
								ivParams.height = (screenWidth - paddingSize * 2 - extraSpacingSize) / 2;
								break;
			
							default:
								ivParams.height = screenWidth - paddingSize * 2;
								break;
							}
			            	ivGvItemPicture.setLayoutParams(ivParams);
			            	
							helper.setImageUrl(ivGvItemPicture, item.getUrl() + "&width=" + StringUtil.Int2String(picWidthSize)
									+ "&height=" + StringUtil.Int2String(picHeightSize),
									R.drawable.bg_default);
			            }
	                
	            };
	            ViewGroup.LayoutParams gvParams = gvPictures.getLayoutParams();
	            switch (picturesCount) {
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
				// Four pictures fill two rows, so the grid height is the inner width minus one
				// gap, which is twice the cell height before rounding. With the example numbers
				// that is 1005, for cells of 502.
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
	            
				}
				// Item clicks on the picture grid go to this activity's onItemClick, which opens
				// the full-size viewer.
				gvPictures.setAdapter(threadPicturesAdapter);
				gvPictures.setOnItemClickListener(this);
				
				// Empty content hides the text view instead of leaving a blank line.
				if (TextUtils.isEmpty(threadData.getContent())) {
					tvContent.setVisibility(View.GONE);
				}else {
					tvContent.setText(threadData.getContent());
				}
				
				// likeUrl is chosen from the loaded state. It is the unlike endpoint when liked is
				// the string "true" and the like endpoint otherwise, and the icon is set to match.
				likeUrl = "";
				if (threadData.getLiked() != null && threadData.getLiked().equals("true")) {
					ivLove.setImageResource(R.drawable.ic_love_yellow);
					likeUrl = Constant.Url.LIKE_CANCLE;
				} else {
					ivLove.setImageResource(R.drawable.ic_love_gray);
					likeUrl = Constant.Url.LIKE_SAVE;
				}
				rlLove.setOnClickListener(this);
				tvLoveCount.setText(threadData.getLike_count() + "人赞过");
				
                // The lists are appended to, not replaced, so each successful parse adds the
                // reply's likes and comments to whatever the lists already hold.
                if (threadData.getLikes() != null) {
                    likesDataList.addAll(threadData.getLikes());
                    likesImgAdapter.replaceAll(likesDataList);
                }
				
				if (threadData.getComment() != null) {
                    commentList.addAll(threadData.getComment());
                    commentListAdapter.replaceAll(commentList);
                }
				
				// Scrolls back to the top once everything has been filled in.
				Message msg1 = new Message();
				msg1.what = 2;
				mHandler.sendMessage(msg1);
				
			}else {
				if (status == 402) {
					showLoadErrorLayout();
					Toastor.showSingletonToast(getApplicationContext(), msg);
				}
			}
		} catch (JSONException e) {
			Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
		}
	}

	@Override
	public void onClick(View arg0) {
		// PreventDoubleClickUtil drops taps that arrive too soon after the previous one.
		if (!PreventDoubleClickUtil.isFastClick()) {
			switch (arg0.getId()) {
			case R.id.rlBack:
				finishActivity();
				break;
			case R.id.rlShare:
				ShareUtil.shareThread(this, threadId);
				break;
			case R.id.tv_send_commet:
				// Send stays disabled until the request finishes. The empty-text exit, the
				// response and the network error each re-enable it.
				mTvSendComment.setClickable(false);
				String commentStr = mEtComment.getText().toString().trim();
				LogUtil.error("ThreadInfoActivity::" + commentStr);
				if (StringUtil.isEmpty(commentStr)) {
					Toastor.showSingletonToast(this, getString(R.string.s_comment_null));
					mTvSendComment.setClickable(true);
					return;
				}
				// Hides the keyboard using the focused view's window token before sending.
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				
				commitComment(commentStr, mReplyId);
				break;
			case R.id.rlRight:
				// Opens the full list of likers for this thread.
				Intent intent = new Intent(this, ThreadLikeListActivity.class);
				intent.putExtra("threadId", threadId);
				startActivityForResult(intent, 0);
				break;
			
				
			case R.id.ivReportThread:
				Intent intent1 = new Intent(this, ReportActivity.class);
				intent1.putExtra("thread_id", StringUtil.Int2String(threadId));
				startActivity(intent1);
				break;
				
			case R.id.ivDeleteThread:
				deleteThread();
				break;
			// Ignored while a like or unlike request is in flight.
			case R.id.rlLove:
				if (isChangeableFlagLove) {
					changeLoveStatus();
				}
				break;
				
			case R.id.rlComment:
				// Tapping the comment bar drops any pending reply target and restores the default
				// hint.
				mReplyId = 0;
				mEtComment.setHint(getString(R.string.s_hint_comment));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Asks for confirmation first; only the confirm button sends the delete request.
	 */
	private void deleteThread() {
		new AlertDialog.Builder(this).setMessage("确认删除这条动态？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteThreadInSevice();
			}
		}).show();
		
	}
	
	/**
	 * 删除动态
	 */
	private void deleteThreadInSevice() {
		// On status 200 it flags the thread list for refresh through
		// MyApplication.isUpdateThreadList, broadcasts the deleted id under delete_id and closes
		// this screen. Status 402 shows the server message, and other statuses do nothing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", StringUtil.Int2String(threadId));
		
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		map.put("remember_token", remember_token);
		
		HTTPUtils.postVolley(Constant.Url.THREAD_POST_DEL, new VolleyListener() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("message");
					if (status == 200) {
						Toastor.showSingletonToast(getApplicationContext(), msg);
						MyApplication.isUpdateThreadList = true;
						Intent intent = new Intent();
						intent.setAction("com.mw.onemovie.deletethread");
						intent.putExtra("delete_id", threadId);
						sendBroadcast(intent);
						finish();
					}else {
						if (status == 402) {
							Toastor.showSingletonToast(getApplicationContext(), msg);
						}
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(), "解析服务器数据失败~");
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
			}
		}, map);
	}
	
	/**
	 * 提交评论
	 */
	private void commitComment(String content, int reply_id) {
		// reply_id is sent only when it is non-zero, so 0 posts a top-level comment. On status 200
		// with data, the page scrolls to the bottom, the input and hint are reset, mReplyId is
		// cleared and the returned comment is appended to commentList.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", StringUtil.Int2String(threadId));
		map.put("content", content);
		if (reply_id != 0) {
			map.put("reply_id", StringUtil.Int2String(reply_id));
		}
		
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		map.put("remember_token", remember_token);
		
		HTTPUtils.postVolley(Constant.Url.THREAD_POST_COMMENTSAVE, new VolleyListener() {
			@Override
			public void onResponse(String arg0) {
				mTvSendComment.setClickable(true);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					String msg = jsonObject.getString("message");
					int status = jsonObject.getInt("status");
					if (status == 200 && !StringUtil.isEmpty(jsonObject.getString("data"))) {
						
						// Queues the scroll to the bottom, where the new comment appears.
						Message msg1 = new Message();
						msg1.what = 1;
						mHandler.sendMessage(msg1);
						
						mEtComment.setText("");
						mEtComment.setHint(getString(R.string.s_hint_comment));
						mReplyId = 0;
						Toastor.showSingletonToast(ThreadInfoActivity.this, msg);
						ThreadComment threadComment = JsonUtil.getObject(jsonObject.getString("data"), ThreadComment.class);
						commentList.add(threadComment);
						commentListAdapter.replaceAll(commentList);
					}
				} catch (JSONException e) {
					Toastor.showSingletonToast(getApplicationContext(), "获取数据失败！");
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(ThreadInfoActivity.this, "评论提交失败！");
				 mTvSendComment.setClickable(true);
			}

		}, map);
	}
	
	/**
	 * Endpoint for the next like tap: LIKE_CANCLE while liked and LIKE_SAVE otherwise.
	 * parseThreadDatas sets it, and each successful toggle swaps it.
	 */
	private String likeUrl;
	/**
	 * False while a like request is running, which makes onClick ignore further taps on rlLove.
	 * Both the response and the error path reset it.
	 */
	private boolean isChangeableFlagLove = true;
	/**
	 * 改变点赞状态
	 */
	private void changeLoveStatus() {
		// The request names the thread by id and by type "Thread". The direction of the toggle
		// comes from likeUrl, not from the parameters.
		isChangeableFlagLove = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("target_id", ""+threadId);
		map.put("target_type", "Thread");
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		map.put("remember_token", remember_token);
		
		HTTPUtils.postVolley(likeUrl, new VolleyListener() {
			@Override
			public void onResponse(String arg0) {
				 ThreadLikeRoot threadLikeRoot = JsonUtil.getObject(arg0, ThreadLikeRoot.class);
				 if (threadLikeRoot.getStatus() == 200) {
					 // The thread was liked, so the next tap will like it again. The count goes
					 // down and every like entry of the current user is removed; for example, a
					 // count of 5 becomes 4 and the label reads "4 人赞过".
					 if ("true".equals(threadData.getLiked())) {
						likeUrl = Constant.Url.LIKE_SAVE;
						threadData.setLiked("false");
						ivLove.setImageResource(R.drawable.ic_love_gray);
						tvLoveCount.setText(threadData.getLike_count()-1 + " 人赞过");
						threadData.setLike_count(threadData.getLike_count()-1);
						Iterator<ThreadLikeData> iterator = likesDataList.iterator();
						while (iterator.hasNext()) {
							ThreadLikeData threadLikeData = iterator.next();
							if (threadLikeData.getMember().getId() == MyApplication.getUserInfo().getId()) {
								iterator.remove();
							}
						}
						likesImgAdapter.replaceAll(likesDataList);
					} else {
						// The thread was not liked, so the like entry returned by the server is
						// inserted at the front of the avatar list.
						likeUrl = Constant.Url.LIKE_CANCLE;
						threadData.setLiked("true");
						ivLove.setImageResource(R.drawable.ic_love_yellow);
						tvLoveCount.setText(threadData.getLike_count() + 1 + " 人赞过");
						threadData.setLike_count(threadData.getLike_count()+1);
						likesDataList.add(0, threadLikeRoot.getData());
						likesImgAdapter.replaceAll(likesDataList);
					}
					Toastor.showSingletonToast(ThreadInfoActivity.this, threadLikeRoot.getMessage());
				 }
				 // Re-enabled even when the status is not 200, in which case nothing else changes.
				 isChangeableFlagLove = true;
			}
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(ThreadInfoActivity.this, "操作失败");
				isChangeableFlagLove = true;
			}
		}, map);
	}

	/**
	 * Opens the image viewer with a 500-pixel-wide URL whose height keeps the source aspect ratio;
	 * a 1000x800 source gives 500 * 800 / 1000 = 400. The tapped cell's screen position and size
	 * are passed too. The cast requires the grid item view to be the ImageView itself.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageView img = (ImageView) view;
		
		Picture picture = (Picture) parent.getItemAtPosition(position);
		
		int srcWidth = picture.getStorage().getWidth();
		int srcHeight = picture.getStorage().getHeight();
		int decWidth = 500;
		int decHeight = decWidth * srcHeight / srcWidth;
		String imgUrl = picture.getUrl() + "&width=" + StringUtil.Int2String(decWidth) + "&height=" + StringUtil.Int2String(decHeight);
		Intent intent = new Intent(this, SpaceImageDetailActivity.class);
        int[] location = new int[2];
        img.getLocationOnScreen(location);
        intent.putExtra("imgUrl", "" + imgUrl);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width", img.getWidth());
        intent.putExtra("height", img.getHeight());
        startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through finishActivity before the event is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 结束activity
	 */
	private void finishActivity() {
		finish();
	}

	@Override
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		// Hides the loading overlay and any error view that has already been inflated.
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
		// Shows the loading overlay and hides any existing error view, for both the first load and
		// retries.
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
		// A ViewStub can inflate only once, so the error view is created on the first failure and
		// only made visible after that. Tapping its image retries by showing the loading layout
		// and reloading.
		if (mError == null) {
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);
			imgLoadingError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoadingLayout();
					loadThreadData();
				}
			});
		} else {
			mError.setVisibility(View.VISIBLE);
		}
	}

	
}
