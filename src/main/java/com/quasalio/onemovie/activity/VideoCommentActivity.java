/*
 * Shows one video's detail page: a header with thumbnail, length, counts and description, then a
 * list of hot comments and a list of new comments, with actions to post a comment, add the video
 * to favorites, share it and play it. onCreate runs initData, initUI and initCommentData in that
 * order, each depending on state the previous one set. A single GET response fills both shared
 * comment lists. The inner CommentAdapter reads newCommentList directly, while a QuickAdapter
 * renders hotCommentList through setCommentData.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.FragmentViewInfo;
import com.quasalio.onemovie.bean.VideoCommentInfo;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.ClicUtils;
import com.quasalio.onemovie.utils.FileUtils;
import com.quasalio.onemovie.utils.ShareDialog;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back, share, favorite, comment-send and play views itself, dispatching on
 * the clicked view's id in onClick.
 */
public class VideoCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lvVideoContentNew;
	private QuickAdapter<VideoCommentInfo> mHotCommentsAdapter;
	/**
	 * Video passed in by the launching Intent under "video_info"; it can be null if the extra is
	 * absent, which initUI and share check for.
	 */
	private FragmentViewInfo fragmentInfo;
	/**
	 * Display text for the video length, shown as-is in the header; it is never parsed.
	 */
	private String time;
	/**
	 * Token read from shared preferences and sent with every comment and favorite request.
	 */
	private String rememberToken;
	private EditText etComment;
	private ListView lvVideoContentHot;
	/**
	 * Adapter for lvVideoContentNew that reads newCommentList, so that list must be filled before
	 * notifyDataSetChanged is called.
	 */
	private CommentAdapter commentAdapter;

	/**
	 * Backing list for mHotCommentsAdapter; it is cleared and refilled on each successful response
	 * that has hot items.
	 */
	ArrayList<VideoCommentInfo> hotCommentList = new ArrayList<VideoCommentInfo>();

	/**
	 * Backing list for CommentAdapter, which reads it directly by position.
	 */
	ArrayList<VideoCommentInfo> newCommentList = new ArrayList<VideoCommentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must come before initUI, which reads fragmentInfo and time; initUI must come
		// before initCommentData, whose callback uses the adapters and list views that initUI
		// creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_comment);
		initData();
		initUI();
		initCommentData();
	}

	/**
	 * Fetches comments for fragmentInfo's id and fills both lists from the "hot" and "list" arrays
	 * under "data"; the response is handled only when "status" is 200.
	 */
	private void initCommentData() {
		VolleyListener listener = new VolleyListener() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getJSONObject throws when "data" is missing, and the catch below then leaves
					// both lists untouched.
					JSONObject jsonOData = jsonObject.getJSONObject("data");
					if (jsonObject != null) {
						if (jsonOData != null) {
							int status = jsonObject.getInt("status");
							if (status == 200) {

								JSONArray jsArList = jsonOData
										.getJSONArray("list");
								JSONArray jsArHot = jsonOData
										.getJSONArray("hot");
								// An empty "hot" array hides the hot list; a non-empty one
								// replaces the list contents, so repeated loads do not duplicate
								// entries.
								if (jsArHot.length() > 0) {
									hotCommentList.clear();
									for (int i = 0; i < jsArHot.length(); i++) {
										JSONObject jsobListItem = jsArHot
												.getJSONObject(i);
										VideoCommentInfo videoCommentInfo = new VideoCommentInfo();
										String content = jsobListItem
												.getString("content");
										videoCommentInfo.setComment(content);
										
										// optJSONObject yields null when "reply" is absent,
										// leaving the reply text unset; the other keys use get*
										// calls, which throw and end the whole parse if missing.
										JSONObject jsobReply = jsobListItem.optJSONObject("reply");
										if (jsobReply != null) {
											String replyContent = jsobReply.getString("content");
											videoCommentInfo.setReplyComment(replyContent);
										}
										boolean isLiked = jsobListItem.getBoolean("liked");
										videoCommentInfo.setLiked(isLiked);
										int likeCount = jsobListItem.getInt("like_count");
										videoCommentInfo.setLikeCount(likeCount);
										JSONObject jsobMember = jsobListItem.getJSONObject("member");
										String nickname = jsobMember.getString("nickname");
										videoCommentInfo.setName(nickname);
										String avataUrl = jsobMember.getString("avatar_url");
										videoCommentInfo.setAvataUrl(avataUrl);
										hotCommentList.add(videoCommentInfo);
									}
									// The hot adapter is attached only here, once hot items exist,
									// so the hot list has no adapter until the first non-empty
									// response.
									lvVideoContentHot.setVisibility(View.VISIBLE);
									mHotCommentsAdapter.replaceAll(hotCommentList);
									lvVideoContentHot
											.setAdapter(mHotCommentsAdapter);
								} else {
									lvVideoContentHot.setVisibility(View.GONE);
								}
								// When the "list" array is empty, newCommentList keeps its
								// previous contents and the new list is not redrawn.
								if (jsArList.length() > 0) {
									newCommentList.clear();
									for (int i = 0; i < jsArList.length(); i++) {
										JSONObject jsobListItem = jsArList.getJSONObject(i);
										VideoCommentInfo videoCommentInfo = new VideoCommentInfo();
										String content = jsobListItem
												.getString("content");
										videoCommentInfo.setComment(content);
										
										JSONObject jsobReply = jsobListItem.optJSONObject("reply");
										if (jsobReply != null) {
											String replyContent = jsobReply.getString("content");
											videoCommentInfo.setReplyComment(replyContent);
										}
										boolean isLiked = jsobListItem.getBoolean("liked");
										videoCommentInfo.setLiked(isLiked);
										int likeCount = jsobListItem.getInt("like_count");
										videoCommentInfo.setLikeCount(likeCount);
										JSONObject jsobMember = jsobListItem.getJSONObject("member");
										String nickname = jsobMember.getString("nickname");
										videoCommentInfo.setName(nickname);
										String avataUrl = jsobMember.getString("avatar_url");
										videoCommentInfo.setAvataUrl(avataUrl);
										newCommentList.add(videoCommentInfo);
									}
									// CommentAdapter reads newCommentList directly, so this call
									// is what makes the new rows appear.
									commentAdapter.notifyDataSetChanged();
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		// The id is appended as a query parameter; for an id of 42 the request goes to
		// VIDEW_COMMENT_LIST + "?id=42".
		HTTPUtils.getVolley(Constant.Url.VIDEW_COMMENT_LIST + "?id="
				+ fragmentInfo.getId(), listener);
	}

	/**
	 * Collects the inputs every later step uses: the video, its length text and the stored token.
	 */
	private void initData() {
		Intent intent = getIntent();
		fragmentInfo = (FragmentViewInfo) intent
				.getSerializableExtra("video_info");
		time = intent.getStringExtra("time");
		rememberToken = SPUtils.getString(getApplicationContext(), "remember_token");
	}

	/**
	 * Wires the click listeners and builds the header view with the video's thumbnail, length,
	 * counts and description, then creates both adapters.
	 */
	private void initUI() {
		ImageView imageBack = (ImageView) findViewById(R.id.iv_video_back);
		imageBack.setOnClickListener(this);
		ImageView imageShare = (ImageView) findViewById(R.id.image_video_share);
		imageShare.setOnClickListener(this);
		ImageView imageCollect = (ImageView) findViewById(R.id.image_video_collect);
		imageCollect.setOnClickListener(this);

		ImageView imageComment = (ImageView) findViewById(R.id.image_video_comment);
		imageComment.setOnClickListener(this);
		// The header is inflated separately and added to the new-comments list, so it scrolls
		// together with those comments.
		View listHead = getLayoutInflater().inflate(
				R.layout.video_comment_listview_item_head, null);
		ImageView imageVideoPlay = (ImageView) listHead
				.findViewById(R.id.image_video_play);

		if (fragmentInfo != null) {
			UILUtils.displayImage(fragmentInfo.getThumbUrl(), imageVideoPlay,
					R.drawable.bg_default);
		}
		ImageView imagePlay = (ImageView) listHead
				.findViewById(R.id.image_play);
		imagePlay.setOnClickListener(this);
		TextView tvLength = (TextView) listHead.findViewById(R.id.tv_length);
		tvLength.setText(time);
		ImageView imageCollectNum = (ImageView) listHead
				.findViewById(R.id.image_collect_num);
		TextView tvCollectNum = (TextView) listHead
				.findViewById(R.id.tv_collect_num);
		if (fragmentInfo != null) {
			tvCollectNum.setText(String.valueOf(fragmentInfo.getCommentCount()));
		}
		ImageView imageShareNum = (ImageView) listHead
				.findViewById(R.id.image_share_num);
		TextView tvShareNum = (TextView) listHead
				.findViewById(R.id.tv_share_num);
		if (fragmentInfo != null) {
			tvShareNum.setText(String.valueOf(fragmentInfo.getShareCount()));
		}
		
		etComment = (EditText) findViewById(R.id.et_comment);
		Button btComment = (Button) findViewById(R.id.bt_comment);
		btComment.setOnClickListener(this);
		TextView tvVideoContent = (TextView) listHead
				.findViewById(R.id.tv_video_content);
		if (fragmentInfo != null) {
			tvVideoContent.setText(fragmentInfo.getComment());
		}

		lvVideoContentNew = (ListView) findViewById(R.id.lv_video_content_new);
		// addHeaderView is called before setAdapter because older Android versions reject header
		// views added after an adapter is set.
		lvVideoContentNew.addHeaderView(listHead);
		lvVideoContentHot = (ListView) findViewById(R.id.lv_video_content_hot);

		commentAdapter = new CommentAdapter();
		lvVideoContentNew.setAdapter(commentAdapter);

		// Built over hotCommentList with the same row layout as CommentAdapter, but not attached
		// to a list view until comments arrive.
		mHotCommentsAdapter = new QuickAdapter<VideoCommentInfo>(
				getApplicationContext(),
				R.layout.video_comment_listview_item, hotCommentList) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					VideoCommentInfo item) {
				setCommentData(helper, item);
			}
		};

	}

	/**
	 * Binds name, text, like count, reply text and avatar to the row views by id, covering the
	 * same five fields as CommentAdapter.getView.
	 */
	private void setCommentData(BaseAdapterHelper helper,
			VideoCommentInfo commentInfo) {
		helper.setText(R.id.tv_name, commentInfo.getName());
		helper.setText(R.id.tv_lvit_content, commentInfo.getComment());
		helper.setText(R.id.tv_collect_num,
				String.valueOf(commentInfo.getLikeCount()));
		helper.setText(R.id.tv_lvit_content_rely,
				commentInfo.getReplyComment());
		helper.setImageUrl(R.id.image_face, commentInfo.getAvataUrl(), R.drawable.bg_default);
	}

	/**
	 * Opens the share dialog with the video's title, URL and thumbnail; it does nothing when no
	 * video was passed in.
	 */
	private void share() {
		if (fragmentInfo != null) {
			String title = fragmentInfo.getTitle();
			String videoUrl = fragmentInfo.getVideoUrl();
			String thumbUrl = fragmentInfo.getThumbUrl();
			ShareDialog shareDialog = new ShareDialog(this, videoUrl, thumbUrl, title, "好看真好看", false, 3, "");
			shareDialog.showShare();
		}
	}

	/**
	 * Posts the trimmed text with the video id and token; only a response whose "status" is 200
	 * shows the success toast and clears the input. Nothing here reloads the comment lists.
	 */
	public void commentSubmit(String comment) {
		if (fragmentInfo != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(fragmentInfo.getId()));
			map.put("remember_token", rememberToken);
			map.put("content", comment);
			VolleyListener listener = new VolleyListener() {

				@Override
				public void onResponse(String response) {
					try {
						// A malformed body or missing "status" throws and is only logged, so the
						// input keeps its text.
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject != null) {
							int status = jsonObject.getInt("status");
							if (status == 200) {
								Toast.makeText(getApplicationContext(), "发表评论成功", Toast.LENGTH_SHORT).show();
								etComment.setText("");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			HTTPUtils.postVolley(Constant.Url.VIDEO_COMMENT_SUBMIT_POST, listener, map);
		}
	}

	/**
	 * Uses getVideId, not the getId value used for comments; when it is 0, no request is sent.
	 */
	private void collect() {
		int videId = fragmentInfo.getVideId();
		if (videId != 0) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("video_id", String.valueOf(videId));
			map.put("remember_token", rememberToken);
			VolleyListener listener = new VolleyListener() {
				
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						String message = jsonObject.getString("message");
						// For any status other than 200, the server's "message" text is shown
						// instead of the fixed toast.
						if (status == 200) {
							Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport failure shows a fixed toast; a failing status code in a valid
					// response is handled in onResponse instead.
					Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
				}
			};
			HTTPUtils.postVolley(Constant.Url.POST_FAVORITE_VIDEO, listener, map);
		}
	}

	@Override
	public void onClick(View v) {
		// The check runs on every click, before the switch, even for views that do not use its
		// result.
		boolean fastDoubleClick = ClicUtils.getDefaultClicUtils()
				.isFastDoubleClick(5000);
		switch (v.getId()) {
		case R.id.iv_video_back:
			this.finish();
			break;
		case R.id.image_video_share:
			share();
			break;
		case R.id.image_video_collect:
			// collect runs only when the check with 5000 returns true.
			if (fastDoubleClick) {
				collect();
			}
			break;
		case R.id.bt_comment:
			// Trimming means input that is only whitespace sends nothing.
			String strComment = etComment.getText().toString().trim();
			if (!TextUtils.isEmpty(strComment)) {
				commentSubmit(strComment);
			}
			break;
		case R.id.image_play:
			playVideo();
			break;
		}
	}

	/**
	 * Starts VideoActivity with a "videoPath" extra set to either a local file path or the remote
	 * URL.
	 */
	private void playVideo() {
		String videoUrl;
		// prefer a downloaded copy over streaming
		boolean fileIsExists = FileUtils.fileIsExists(Constant.VIDEO_FOLDER
				+ "/" + fragmentInfo.getTitle() + ".mp4");
		if (fileIsExists) {
			videoUrl = Constant.VIDEO_FOLDER + "/" + fragmentInfo.getTitle()
					+ ".mp4";
		} else {
			videoUrl = fragmentInfo.getVideoUrl();
		}
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("videoPath", videoUrl);
		startActivity(intent);
	}

	/**
	 * Row count and row data both come from newCommentList, so the list may only change on the UI
	 * thread before a notify call.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Position indexes newCommentList directly; the ListView subtracts its header row
			// before calling the adapter.
			VideoCommentInfo videoCommentInfo = newCommentList.get(position);
			CommentHolder commentHolder;
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {	
				commentHolder = new CommentHolder();
				convertView = getLayoutInflater().inflate(R.layout.video_comment_listview_item, null); 
				commentHolder.imagFace = (ImageView) convertView.findViewById(R.id.image_face);
				commentHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				commentHolder.tvCollectNum = (TextView) convertView.findViewById(R.id.tv_collect_num);
				commentHolder.tvLvitContent = (TextView) convertView.findViewById(R.id.tv_lvit_content);
				commentHolder.tvLvitContentRely = (TextView) convertView.findViewById(R.id.tv_lvit_content_rely);
				convertView.setTag(commentHolder);
			} else {
				commentHolder = (CommentHolder) convertView.getTag();
			}
			commentHolder.tvName.setText(videoCommentInfo.getName());
			commentHolder.tvCollectNum.setText(String.valueOf(videoCommentInfo
					.getLikeCount()));
			commentHolder.tvLvitContent.setText(videoCommentInfo.getComment());
			commentHolder.tvLvitContentRely.setText(videoCommentInfo
					.getReplyComment());
			// The avatar is loaded on every bind so that a recycled row shows the current
			// comment's avatar, with bg_default as the fallback image.
			UILUtils.displayImage(videoCommentInfo.getAvataUrl(),
					commentHolder.imagFace, R.drawable.bg_default);
			return convertView;
		}

		/**
		 * Caches the five row views so getView can rebind a recycled row without calling
		 * findViewById again.
		 */
		class CommentHolder {
			ImageView imagFace;
			TextView tvName;
			TextView tvLvitContent;
			TextView tvCollectNum;
			TextView tvLvitContentRely;
		}
	}
}
