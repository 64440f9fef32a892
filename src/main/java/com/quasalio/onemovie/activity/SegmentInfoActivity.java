/*
 * Shows the details of one short video whose id arrives in the launching intent, and lets the user
 * play, share, favorite and comment on it. onCreate looks up the views and then starts a GET
 * request; parseResponse unwraps the JSON reply and initVideoInfo copies the resulting VideoData
 * into the views. mVideoData stays null until a successful load, and every click action except
 * back checks it first, so taps before loading do nothing. The favorite and send buttons are made
 * unclickable while their POST request is running and become clickable again in both callbacks.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quasalio.emoji.view.EmojiEditText;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.VideoData;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.KeyBoardUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.NetWorkUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.TimeUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.NetWorkUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微剧场播放界面
 */
public class SegmentInfoActivity extends BaseActivity implements View.OnClickListener {

    // 微剧场播放实体对象
    private VideoData mVideoData;
    // 微剧场view
    private RelativeLayout mRlShare, mRlFavorite, mRlComment;
    private TextView mTvSendComment, tv_name;
    private TextView mTvDuration, mTvLikeCount, mTvShareCount, mTvContent,
            mTvCommentCount;
    private EmojiEditText mEtComment;
    private ImageView mIvFavorite, mIvSegment, mIvPlay;
    // 微剧场id
    private String mVideoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SlidingLayout(this);
        setContentView(R.layout.activity_segmentinfo);
        // Views are looked up before the request starts because initVideoInfo writes into these
        // fields once the response arrives.
        initView();
        initData();
    }

    /**
     * 加载界面
     */
    private void initView() {
        mRlShare = (RelativeLayout) findViewById(R.id.rl_share);
        mRlFavorite = (RelativeLayout) findViewById(R.id.rl_favorite);
        mIvFavorite = (ImageView) findViewById(R.id.iv_favorite);
        mRlComment = (RelativeLayout) findViewById(R.id.rl_comment);
        mIvSegment = (ImageView) findViewById(R.id.iv_segment);
        mIvPlay = (ImageView) findViewById(R.id.iv_play);
        findViewById(R.id.rlBack).setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mTvLikeCount = (TextView) findViewById(R.id.tv_lovecount);
        mTvShareCount = (TextView) findViewById(R.id.tv_sharecount);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        mEtComment = (EmojiEditText) findViewById(R.id.et_comment);
        mTvSendComment = (TextView) findViewById(R.id.tv_send_commet);

        mRlShare.setOnClickListener(this);
        mRlFavorite.setOnClickListener(this);
        mRlComment.setOnClickListener(this);
        mIvSegment.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mTvSendComment.setOnClickListener(this);
    }

    /**
     * 获取微剧场信息
     */
    private void initData() {
        Intent intent = getIntent();
        // Without a "type_id" extra no request is made and the screen closes at once, so
        // mVideoData is never set.
        if (intent.hasExtra("type_id")) {
            mVideoId = intent.getStringExtra("type_id");
            doGetVideoData(mVideoId);
        } else {
            finish();
        }
    }

    /**
     * 请求网络接口，加载微剧场数据详情
     *
     * @param videoId
     */
    public void doGetVideoData(String videoId) {
        // The stored login token and the id are joined into the query string as they are, e.g. id
        // 42 gives "?id=42&remember_token=" followed by the token.
        String remember_token = SPUtils.getString(getApplicationContext(),
                "remember_token");
        String strParams = "?id=" + videoId + "&remember_token=" + remember_token;

        HTTPUtils.getVolley(Constant.Url.GET_VIDEO_INFO + strParams,
                new VolleyListener() {

                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure shows a disconnected-network toast when there is no
                        // connection; any other failure shows a generic request error and logs the
                        // Volley message.
                        if (!NetWorkUtil.isNetworkConnected(mContext)) {
                            Toastor.showToast(mContext, "网络已断开");
                        } else {
                            Toastor.showToast(mContext, "网络请求出错：");
                            LogUtil.error("doLoadVideoData：" + error.getMessage());
                        }
                    }
                });
    }

    /**
     * 解析json数据
     *
     * @param response
     */
    private void parseResponse(String response) {
        // The reply is expected to be an envelope with "status", "message" and "data". A missing
        // key or malformed JSON throws and is caught below. Because initVideoInfo runs inside this
        // try, any exception it throws also ends in the generic load-error toast.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String msg = jsonObject.getString("message");
            String data = jsonObject.getString("data");
            // Only status 200 with data that maps to a VideoData fills the views; in every other
            // case the server's message is shown and the screen stays empty.
            if (status == 200) {
                mVideoData = JsonUtil.getObject(data, VideoData.class);
                if (mVideoData != null) {
                    initVideoInfo();
                } else {
                    Toastor.showSingletonToast(mContext, msg + "");
                }
            } else {
                Toastor.showSingletonToast(mContext, msg + "");
            }
        } catch (Exception e) {
            Toastor.showSingletonToast(mContext, "加载数据出错");
        }
    }

    /**
     * 更新微剧场信息
     */
    private void initVideoInfo() {

        // Without a thumb, an empty URL is passed to UILUtils.displayImage together with
        // bg_default. Otherwise the size parameters are appended with '&'.
        String thumbUrl = "";
        if (mVideoData.getThumb() != null) {
            thumbUrl = mVideoData.getThumb().getUrl() + "&width=300&height=200";
        }
        UILUtils.displayImage(thumbUrl, mIvSegment, R.drawable.bg_default);

        // The stored length in seconds is formatted by TimeUtil.getMin before it is shown.
        String duration = TimeUtil.getMin(mVideoData.getVideo().getStorage().getSeconds());
        // Appending "" turns the numeric counts into strings. Passing an int to TextView.setText
        // would be read as a string resource id instead of displayed text.
        mTvCommentCount.setText(mVideoData.getComment_count() + "");
        tv_name.setText(mVideoData.getTitle() + "");
        mTvDuration.setText(duration);
        mTvLikeCount.setText(mVideoData.getLike_count() + "");
        mTvShareCount.setText(mVideoData.getShare_count() + "");
        mTvContent.setText(mVideoData.getContent() + "");
        // Yellow means favorited and gray means not. The favorite callback uses the same mapping
        // when it flips the state.
        if (mVideoData.getFavorited()) {
            mIvFavorite.setImageResource(R.drawable.ic_love_yellow);
        } else {
            mIvFavorite.setImageResource(R.drawable.ic_love_gray);
        }
    }

    /**
     * 跳转播放器
     *
     * @param videoPath
     */
    private void startPlayVideo(String videoPath) {
        // With no connection only a toast is shown. On Wi-Fi the player opens directly. On any
        // other connection the user must first confirm in a dialog.
        if (NetWorkUtils.isConnected(this)) {
            if (NetWorkUtils.isWIFI(this)) {
                startActivity(new Intent(getApplicationContext(), VideoActivity.class).putExtra("videoPath", videoPath));
            } else {
                showDialog(videoPath);
            }
        } else {
            Toastor.showSingletonToast(this, "当前处于非网络环境");
        }
    }

    // 非WIFI环境下提示用户确认后再播放
    private Dialog showDialog(final String videoPath) {
        // The confirm button dismisses the dialog and then opens VideoActivity with the same
        // "videoPath" extra as the direct Wi-Fi path. The cancel button only dismisses it.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        final View videoDialog = this.getLayoutInflater().inflate(R.layout.layout_video_toast, null);
        dialog.setContentView(videoDialog);
        videoDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(), VideoActivity.class) .putExtra("videoPath", videoPath));
            }
        });
        videoDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window size comes from dimension resources and is applied after the content is set
        // and before show() makes the dialog visible.
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        p.height = getResources().getDimensionPixelSize(R.dimen.dimen_230_dip);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view and dispatches on its id. All cases except back
        // do nothing until mVideoData has loaded.
        switch (view.getId()) {
            case R.id.rlBack:
                finish();
                break;
            case R.id.rl_share:
                if (mVideoData != null) {
                    ShareUtil.shareVideo(this, mVideoData.getId() + "");
                }
                break;
            case R.id.tv_send_commet:
                if (mVideoData != null) {
                    // The button is disabled before the text is checked, which blocks repeated
                    // taps. The empty-text branch re-enables it at once; otherwise submitComment's
                    // callbacks re-enable it.
                    mTvSendComment.setClickable(false);
                    String comment = mEtComment.getText().toString();

                    if (TextUtils.isEmpty(comment)) {
                        Toastor.showSingletonToast(mContext, getString(R.string.s_comment_null));
                        mTvSendComment.setClickable(true);
                        return;
                    } else {
                        // The keyboard is hidden before the comment is sent.
                        KeyBoardUtil.getInstance(this).hide();
                        submitComment(comment);
                    }
                }
                break;
            case R.id.rl_favorite:
                if (mVideoData != null) {
                    // The favorite area stays unclickable until the request below answers, so a
                    // second toggle cannot start while one is in flight.
                    mRlFavorite.setClickable(false);
                    setVideoFavoriteStatus();
                }
                break;
            case R.id.rl_comment:
                if (mVideoData != null) {
                    Intent intentSegmentComment = new Intent(this, SegmentCommentActivity.class);
                    intentSegmentComment.putExtra("key_videoid", mVideoData.getId() + "");
                    startActivity(intentSegmentComment);
                }
                break;
            case R.id.iv_play:
                if (mVideoData != null) {
                    // Play requires a non-empty video URL; otherwise a "video not found" toast is
                    // shown instead of starting playback.
                    String strVideoUrl = "";
                    if (mVideoData != null) {
                        strVideoUrl = mVideoData.getVideo().getUrl();
                    }
                    if (!TextUtils.isEmpty(strVideoUrl)) {
                        startPlayVideo(strVideoUrl);
                    } else {
                        Toastor.showToast(mContext, "找不到视频");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置收藏/取消收藏
     */
    private void setVideoFavoriteStatus() {
        // true:已经收藏过
        String strUrl;
        // The endpoint is chosen from the current local flag: cancel if already favorited, add
        // otherwise. The flag itself changes only after the server confirms.
        if (mVideoData.getFavorited()) {
            strUrl = Constant.Url.POST_FAVORITE_VIDEO_CANCEL;
        } else {
            strUrl = Constant.Url.POST_FAVORITE_VIDEO;
        }
        // The video id and stored token are sent as POST form parameters.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("video_id", mVideoData.getId() + "");
        params.put("remember_token", SPUtils.getString(mContext, "remember_token") + "");

        HTTPUtils.postVolley(strUrl, new VolleyListener() {

            @Override
            public void onResponse(String response) {
                // The area is re-enabled first, so it becomes usable again even if parsing the
                // reply throws.
                mRlFavorite.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    int status = jsonObject.getInt("status");
                    // The server message is shown for every status, but the flag and icon flip
                    // only on 200. For example, a favorited video confirmed by the cancel call
                    // becomes unfavorited with a gray icon.
                    Toastor.showToast(mContext, msg);
                    if (status == 200) {
                        if (mVideoData.getFavorited()) {
                            mVideoData.setFavorited(false);
                            mIvFavorite.setImageResource(R.drawable.ic_love_gray);
                        } else {
                            mVideoData.setFavorited(true);
                            mIvFavorite.setImageResource(R.drawable.ic_love_yellow);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the favorite state is left unchanged, and the toast again depends on
                // whether a connection exists.
                mRlFavorite.setClickable(true);
                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                    Toastor.showToast(mContext, "网络已断开");
                } else {
                    Toastor.showToast(mContext, "请求出错");
                }
            }
        }, params);
    }

    /**
     * 微剧场评论
     *
     * @param comment
     */
    private void submitComment(String comment) {
        // The comment is sent under "id" together with the text and the stored token.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mVideoData.getId() + "");
        params.put("content", comment);
        params.put("remember_token", SPUtils.getString(mContext, "remember_token") + "");
        HTTPUtils.postVolley(Constant.Url.VIDEO_COMMENT_SUBMIT_POST, new VolleyListener() {

            @Override
            public void onResponse(String response) {
                // The send button is re-enabled before parsing, whatever the outcome.
                mTvSendComment.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // On success the count is raised locally by one instead of reloading the
                        // video. For example, 7 becomes 8. The input is then cleared, its hint is
                        // restored, and the full comment list opens.
                        mVideoData.setComment_count(mVideoData.getComment_count() + 1);
                        mTvCommentCount.setText(mVideoData.getComment_count() + "");
                        mEtComment.setText("");
                        mEtComment.setHint(getString(R.string.s_hint_comment));
                        Toastor.showSingletonToast(mContext, msg);
                        Intent intentSegmentComment = new Intent(mContext, SegmentCommentActivity.class);
                        intentSegmentComment.putExtra("key_videoid", mVideoData.getId() + "");
                        startActivity(intentSegmentComment);
                    } else {
                        Toastor.showSingletonToast(mContext, msg);
                    }
                } catch (JSONException e) {
                    // An unparseable reply gets the same "comment submission failed" toast as a
                    // network error.
                    Toastor.showSingletonToast(mContext, "提交评论失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error re-enables the button and keeps the typed text so it can be sent
                // again.
                mTvSendComment.setClickable(true);
                Toastor.showSingletonToast(mContext, "提交评论失败");
            }
        }, params);
    }

}
