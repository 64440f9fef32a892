/*
 * Shows one user's profile page, picked by the "userId" intent extra. initView sets the static
 * MyApplication.isLocalUserData flag when that id matches the signed-in user. The flag then
 * chooses between own-page mode (cached user data, edit entry) and other-user mode (profile
 * fetched in onStart, follow, chat, blacklist, report, and like/unlike when the "fromCardActivity"
 * extra is set). setUserData fills the text rows, tag chips and an album grid of up to eight
 * pictures, while initTheadData separately loads up to three posts for a thumbnail grid. Follow,
 * unfollow, blacklist and report results update the button state, send broadcasts, adjust the chat
 * SDK contact list and post message 39 to recompute the follow-button overlay.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.VolleyError;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.quasalio.emoji.view.EmojiTextView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.ThreadData;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.FlowLayout;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view clicks registered in initView arrive at onClick, so adding a clickable view means
 * wiring it there and adding a case to the switch.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    private QuickAdapter<String> mGridAdapter;
    private ImageView mImgLike, mImgUnLike, mIvFocusHover, mImgMore;
    private TextView mTvUserName, mTvNo, mTvAge, mTvConstellation, mTvDistance, mTvJob;
    private TextView mTvSchollOrCompany;
    private TextView mTvCity, mTvFocus, mTvHisMovThread, mTvMore;
    private EmojiTextView mTvSignature;
    private TextView mTvState;
    private RelativeLayout mRlLike, mRlAgeAndSex, mRlJob, mRlSchoolOrCompany,
            mRlCity, mRlSignature, mRlState, mRlChat, mRlTags, mTagTitleLayout;
    private FlowLayout mFlowLayout;
    private GridView mGridView;
    private RelativeLayout rlMore;
    private View mError;
    private RelativeLayout mRLloading;
    private ViewStub mStubError;
    private UserInfo userInfo;
    /**
     * Backing list handed to mGridAdapter in initView; setUserData clears and refills it with at
     * most eight picture URLs.
     */
    private ArrayList<String> picList = new ArrayList<>();
    private boolean isEmpty = false;
    private GridView mGvThread;
    private QuickAdapter<ThreadData> mThreadAdapter;
    /**
     * Starts as the list the thread adapter was built with; initTheadData replaces it with the
     * parsed posts, and startPersonalThreadActivity reads its size to decide whether there is
     * anything to open.
     */
    private List<ThreadData> mThreadLists;
    /**
     * Account username of the viewed user, used as the key for chat SDK contact removal and
     * blacklisting and passed to ReportActivity; it stays "" until a profile has been shown.
     */
    private String mUsername = "";
    /**
     * Copy of the "userId" extra, filled in initView and again in initData; "" + userId in the
     * request maps turns a null into the text "null".
     */
    private String userId;
    /**
     * Shown when a follow or unfollow request starts; each callback of those requests hides it
     * again.
     */
    private ProgressBar mPbAction;

    //定义一个handler
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 39 only acts when viewing someone else (the extra exists and differs from
            // the signed-in id). It shows the overlay exactly when the follow button is visible
            // and reads "关注", and hides it otherwise. Example: own id 42 with extra "42" skips
            // both branches and leaves the overlay untouched. Because the handler is created on
            // the main thread, posting the message defers the check until the current callback has
            // finished setting the button.
            switch (msg.what) {
                case 39:
                    if (getIntent().hasExtra("userId") && !getIntent().getStringExtra("userId").equals(StringUtil.Int2String(MyApplication.getUserInfo().getId()))) {
                        if (mTvFocus.getText().equals("关注") && mTvFocus.getVisibility() == View.VISIBLE) {
                            mIvFocusHover.setVisibility(View.VISIBLE); //显示关注按钮 背景过渡色
                        } else {
                            mIvFocusHover.setVisibility(View.INVISIBLE); //隐藏关注按钮 背景过渡色
                        }
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView, because every findViewById there depends
        // on the inflated layout.
        super.onCreate(savedInstanceState);
        // 设置为滑动退出模式
        setContentView(R.layout.activity_personal);
        new SlidingLayout(this);
        initView();

        // 获取个人圈圈信息
        initTheadData();
    }

    /**
     * Asks for page 1 with limit 3 and is_not_text=1 for the extra's user. Unlike the profile,
     * this runs once from onCreate. A non-200 status is ignored without feedback.
     */
    private void initTheadData() {
        String remember_token = SPUtils.getString(this.getApplicationContext(), "remember_token");
        String params = "?user_id=" + getIntent().getStringExtra("userId") + "&limit=" + "3" + "&page=" + "1" + "&is_not_text=1";
        LogUtil.error(Constant.Url.THREAD_GET_THREADLISTURL + params);
        // A network error shows the error layout, but its retry tap only calls initData, so the
        // thread grid is not requested again.
        HTTPUtils.getVolley(Constant.Url.THREAD_GET_THREADLISTURL + params + "&remember_token=" + remember_token, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadErrorLayout();
                Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");
                    if (status == 200) {
                        // Empties the current list object, which is the one the adapter was
                        // constructed with, before the field is pointed at the freshly parsed list
                        // passed to replaceAll.
                        mThreadLists.clear();
                        mThreadLists = JsonUtil.getObjects(data, ThreadData.class);
                        mThreadAdapter.replaceAll(mThreadLists);
                    }
                } catch (JSONException e) {
                    Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!MyApplication.isLocalUserData)
            initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (MyApplication.isLocalUserData) {
            mRlLike.setVisibility(View.GONE);
            mTvDistance.setVisibility(View.GONE);
            UserInfo userInfo1 = MyApplication.getUserInfo();
            if (userInfo1 != null) {
                setUserData(userInfo1);
            } else {
                initData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constant.Code.REQUEST_REPORT:
                if (resultCode == Constant.Code.RESULT_OK) {
                    mTvFocus.setVisibility(View.VISIBLE);
                    mTvFocus.setText("关注");
                    mRlChat.setVisibility(View.INVISIBLE);
                    mHandler.sendEmptyMessage(39);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.isLocalUserData = false;
    }

    @Override
    public void showLoadSuccessLayout() {
        super.showLoadSuccessLayout();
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
        // A ViewStub can be inflated only once, so the first error inflates it and wires the retry
        // image to initData; later errors just make the existing view visible.
        if (mError == null) {
            mError = mStubError.inflate();
            ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);
            imgLoadingError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });
        } else
            mError.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading state and fetches the profile. With no "userId" extra the URL stays an
     * empty string. On status 200 the reply is parsed into userInfo, the user is added as a chat
     * contact if they are a friend, the page is rendered and the success layout is shown. Any
     * other status shows the error layout with the server message. Every call also posts a visitor
     * record, so each onStart on another user's page records a visit.
     */
    private void initData() {
        showLoadingLayout();
        userId = getIntent().getStringExtra("userId");
        Log.e(TAG, "userId: " + userId);
        /**
         * 获取个人资料
         */
        String remember_token = SPUtils.getString(this.getApplicationContext(), "remember_token");
        String Url = "";
        if (userId != null) {
            Url = Constant.Url.USER_INFO + "?user_id=" + userId + "&remember_token=" + remember_token;
        }
        HTTPUtils.getVolley(Url, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadErrorLayout();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    if (jsonObject.getInt("status") == 200) {
                        String userData = jsonObject.getString("data");
                        userInfo = JsonUtil.getObject(userData, UserInfo.class);
                        mUsername = userInfo.getUsername();

                        //将该用户加入到环信联系人列表中(限定为好友)
                        if (userInfo.isIs_friend()) {
                            // Contacts are keyed by lowercased username, and an existing entry is
                            // left alone. The avatar URL gets "&width=100&height=100" appended, so
                            // "…?id=7" becomes "…?id=7&width=100&height=100".
                            if (!DemoHelper.getInstance().getContactList().containsKey(userInfo.getUsername().toLowerCase())) {
                                EaseUser easeUser = new EaseUser(userInfo.getUsername());
                                easeUser.setUserId(userInfo.getId());
                                easeUser.setNick(userInfo.getNickname());
                                easeUser.setAvatar(userInfo.getAvatar_url() + "&width=100&height=100");
                                DemoHelper.getInstance().getContactList().put("" + userInfo.getUsername().toLowerCase(), easeUser);
                            }
                        }

                        //数据显示
                        setUserData(userInfo);
                        showLoadSuccessLayout();
                    } else {
                        showLoadErrorLayout();
                        Toastor.showToast(PersonalActivity.this, msg);
                    }
                } catch (JSONException e) {
                    showLoadErrorLayout();
                    e.printStackTrace();
                }
            }
        });

        addVistorRecord(remember_token);

    }

    /**
     * Fire-and-forget POST: both callbacks are empty, so a failed visit record produces no message
     * and no state change.
     */
    private void addVistorRecord(String remember_token) {
        /**
         *  添加一条浏览记录
         */
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", "" + userId);
        map.put("remember_token", "" + remember_token);
        HTTPUtils.postVolley(Constant.Url.ADD_VISITOR, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {

            }
        }, map);
    }

    private void setUserData(UserInfo userInfo) {
        // A null user only shows a toast; views and the loading state are left as they were.
        if (userInfo == null) {
            Toastor.showToast(PersonalActivity.this, "用户资料获取失败");
            return;
        }

        mUsername = userInfo.getUsername();
        mTvUserName.setText("" + userInfo.getNickname());
        mTvNo.setText("" + userInfo.getUser_no());
        mTvAge.setText(userInfo.getAge() + "岁");
        if ("Man".equals(userInfo.getGender()))
            mRlAgeAndSex.setBackgroundResource(R.drawable.ic_near_man);
        else
            mRlAgeAndSex.setBackgroundResource(R.drawable.ic_near_woman);
        mTvConstellation.setText("" + userInfo.getConstellation());
        mTvDistance.setText("" + userInfo.getDistances());
        // Trims school and company on the passed object itself, so the emptiness checks below
        // treat whitespace-only values as empty.
        if (userInfo.getSchool() != null) {
            userInfo.setSchool(userInfo.getSchool().trim());
        }
        if (userInfo.getCompany() != null) {
            userInfo.setCompany(userInfo.getCompany().trim());
        }
        if (TextUtils.isEmpty(userInfo.getJob()))
            mRlJob.setVisibility(View.GONE);
        else
            mRlJob.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(userInfo.getSchool()) && TextUtils.isEmpty(userInfo.getCompany()))
            mRlSchoolOrCompany.setVisibility(View.GONE);
        else
            mRlSchoolOrCompany.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(userInfo.getAddress()))
            mRlCity.setVisibility(View.GONE);
        else
            mRlCity.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(userInfo.getEmotional_state()))
            mRlState.setVisibility(View.GONE);
        else
            mRlState.setVisibility(View.VISIBLE);
        // A null, empty or whitespace-only signature hides the signature row.
        if (TextUtils.isEmpty(userInfo.getSignature()))
            mRlSignature.setVisibility(View.GONE);
        else if ("".equals(userInfo.getSignature().trim()))
            mRlSignature.setVisibility(View.GONE);
        else
            mRlSignature.setVisibility(View.VISIBLE);
        // A null or empty tag string hides both the tag row and its title (INVISIBLE, so it keeps
        // its space). A whitespace-only string hides only the row.
        if (TextUtils.isEmpty(userInfo.getTag())) {
            mRlTags.setVisibility(View.GONE);
            mTagTitleLayout.setVisibility(View.INVISIBLE);
        } else if ("".equals(userInfo.getTag().trim())) {
            mRlTags.setVisibility(View.GONE);
        } else
            mRlTags.setVisibility(View.VISIBLE);

        // School wins over company. When both are empty the row is already hidden, so the "null"
        // text that "" + null can produce is never seen.
        if (TextUtils.isEmpty(userInfo.getSchool())) {
            mTvSchollOrCompany.setText("" + userInfo.getCompany());
        } else {
            mTvSchollOrCompany.setText("" + userInfo.getSchool());
        }
        mTvState.setText("" + userInfo.getEmotional_state());
        mTvCity.setText("" + userInfo.getAddress());
        mTvJob.setText("" + userInfo.getJob());
        String signature = userInfo.getSignature();
        // Only an exact "" becomes "无。". A null signature is rendered as "null", but its row was
        // hidden above.
        if ("".equals(signature)) {
            mTvSignature.setText("无。");
        } else {
            mTvSignature.setText("" + signature);
        }

        // The section title is "圈圈" on the own page, and otherwise "他的圈圈" or "她的圈圈" by gender. The
        // same text is reused in startPersonalThreadActivity for its toast and its title extra.
        if (getIntent().getStringExtra("userId").equals(StringUtil.Int2String(MyApplication.getUserInfo().getId()))) {
            mTvHisMovThread.setText("圈圈");
        } else if ("Man".equals(userInfo.getGender())) {
            mTvHisMovThread.setText("他的圈圈");
        } else {
            mTvHisMovThread.setText("她的圈圈");
        }

        boolean fromCardActivity = getIntent().getBooleanExtra("fromCardActivity", false);
        // Button matrix. The own page shows the "more" text instead of the image. For another user
        // opened from a card, friends get chat and non-friends get like/unlike, with follow hidden
        // in both cases. Otherwise friends get chat, and non-friends get follow labelled by
        // isRelationship.
        if (MyApplication.isLocalUserData) {
            mImgMore.setVisibility(View.GONE);
            mImgMore.setVisibility(View.GONE);
            mTvMore.setVisibility(View.VISIBLE);
        } else {
            mImgMore.setVisibility(View.VISIBLE);
            mImgMore.setVisibility(View.VISIBLE);
            mTvMore.setVisibility(View.GONE);
            if (fromCardActivity) {
                mTvFocus.setVisibility(View.INVISIBLE);
                if (userInfo.isIs_friend()) {
                    mRlChat.setVisibility(View.VISIBLE);
                    mImgLike.setVisibility(View.INVISIBLE);
                    mImgUnLike.setVisibility(View.INVISIBLE);
                } else {
                    mImgLike.setVisibility(View.VISIBLE);
                    mImgUnLike.setVisibility(View.VISIBLE);
                    mRlChat.setVisibility(View.INVISIBLE);
                }
            } else {
                mImgLike.setVisibility(View.INVISIBLE);
                mImgUnLike.setVisibility(View.INVISIBLE);
                if (userInfo.isIs_friend()) {
                    mRlChat.setVisibility(View.VISIBLE);
                    mTvFocus.setVisibility(View.INVISIBLE);
                } else {
                    mRlChat.setVisibility(View.INVISIBLE);
                    mTvFocus.setVisibility(View.VISIBLE);
                    if (userInfo.isRelationship()) { //已经关注的用户，显示取消关注按钮
                        mTvFocus.setText("取消关注");
                    } else {//未关注的用户，显示关注按钮
                        mTvFocus.setText("关注");
                    }
                }
            }
        }
        // Posted after the button states are final, so the overlay check sees the label and
        // visibility chosen above.
        mHandler.sendEmptyMessage(39);

        // setUserData runs on every onStart or onResume, so old chips are removed first to avoid
        // duplicates.
        mFlowLayout.removeAllViews();
        String tags = userInfo.getTag();
        if (tags != null && !"".equals(tags.trim())) {
            String[] tagsArray = null;
            // Splits on ASCII commas when any exist, and on full-width commas only otherwise.
            // Example: "a，b" gives ["a","b"], but "a,b，c" gives ["a","b，c"].
            if (tags.contains(","))
                tagsArray = tags.split("\\,");
            else if (tags.contains("，"))
                tagsArray = tags.split("\\，");
            else
                tagsArray = tags.split("\\,");

            for (int i = 0; i < tagsArray.length; i++) {
                // Stops at the first empty piece, so "a,,b" shows only "a" and ",a" shows nothing.
                // split already drops trailing empties, so "a,b," shows both tags.
                if ("".equals(tagsArray[i]))
                    break;
                TextView textView = new TextView(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins and padding are raw pixels, while the text size is read from a dimension
                // resource and applied in pixels, so only the text scales with density.
                lp.rightMargin = 8;
                lp.bottomMargin = 8;
                textView.setLayoutParams(lp);
                textView.setPadding(15, 10, 15, 10);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.dimen_20_dip));
                textView.setTextColor(0xFFFFFFFF);
                String gender = userInfo.getGender();
                if ("Man".equals(gender))
                    textView.setBackgroundResource(R.drawable.rounded_corners_blue);
                else
                    textView.setBackgroundResource(R.drawable.rounded_corners_pink);
                textView.setText("" + tagsArray[i]);
                mFlowLayout.addView(textView);
            }
        }

        JSONArray album = userInfo.getAlbum();
        if (album != null) {
            // Grid height follows the full album size: 5 or more entries give the 245dip height, 4
            // or fewer give 125dip. An album of 10 therefore gets the tall grid while still
            // showing at most 8.
            if (album.size() > 4) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
                lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_245_dip);
                mGridView.setLayoutParams(lp);  //重置gridview的大小
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
                lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_125_dip);
                mGridView.setLayoutParams(lp);  //重置gridview的大小
            }
            picList.clear();
            // Reads at most the first eight entries. Each entry must hold a "picture" object with
            // a "url".
            for (int i = 0; i < 8 && i < album.size(); i++) {
                String picUrl = album.getJSONObject(i).getJSONObject("picture").getString("url");
                picList.add(picUrl);
            }
            mGridAdapter.replaceAll(picList);
        }
    }

    private void initView() {
        // The flag is set only on a match and never cleared here, so a page without the extra
        // keeps whatever value the flag already had.
        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
            if (userId.equals(StringUtil.Int2String(MyApplication.getUserInfo().getId()))) {
                MyApplication.isLocalUserData = true;
            }
        }

        mPbAction = (ProgressBar) findViewById(R.id.pb_action);

        mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
        mStubError = (ViewStub) findViewById(R.id.rlLoadError);

        findViewById(R.id.rlBack).setOnClickListener(this);
        rlMore = (RelativeLayout) findViewById(R.id.rlMore);
        rlMore.setOnClickListener(this);
        findViewById(R.id.rlPersonalThread).setOnClickListener(this);

        mTvFocus = (TextView) findViewById(R.id.tvFocus);
        mTvMore = (TextView) findViewById(R.id.tvMore);
        mTvFocus.setOnClickListener(this);
        mImgLike = (ImageView) findViewById(R.id.imgLike);
        mImgMore = (ImageView) findViewById(R.id.imgMore);
        mImgLike.setOnClickListener(this);
        mImgUnLike = (ImageView) findViewById(R.id.imgUnlike);
        mImgUnLike.setOnClickListener(this);
        mRlChat = (RelativeLayout) findViewById(R.id.rlChat);
        mRlChat.setOnClickListener(this);
        mIvFocusHover = (ImageView) findViewById(R.id.iv_focushover);

        mTagTitleLayout = (RelativeLayout) findViewById(R.id.rl_tagtitle);
        mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);

        mGridView = (GridView) findViewById(R.id.gridView1);
        mGridAdapter = new QuickAdapter<String>(this,
                R.layout.griditem_edit_user, picList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final String item) {
                // Thumbnails request 150×150 by appending size parameters. The tap handler
                // requests 600×600 and passes the thumbnail's screen position and size to
                // SpaceImageDetailActivity, and the default transition is replaced by
                // overridePendingTransition(0, 0).
                helper.setImageUrl(R.id.imgFace, item + "&width=150&height=150", R.drawable.bg_default_solid_face);
                final ImageView imgFace = helper.getView(R.id.imgFace);
                helper.setOnClickListener(R.id.imgFace, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PersonalActivity.this, SpaceImageDetailActivity.class);

                        int[] location = new int[2];
                        imgFace.getLocationOnScreen(location);
                        intent.putExtra("imgUrl", item + "&width=600&height=600");
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", imgFace.getWidth());
                        intent.putExtra("height", imgFace.getHeight());

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            }
        };
        mGridView.setAdapter(mGridAdapter);

        mTvUserName = (TextView) findViewById(R.id.tvUserName);
        mTvNo = (TextView) findViewById(R.id.tvNo);
        mTvAge = (TextView) findViewById(R.id.tvAge);
        mTvConstellation = (TextView) findViewById(R.id.tvConstellation);
        mTvDistance = (TextView) findViewById(R.id.tvDistance);
        mTvHisMovThread = (TextView) findViewById(R.id.tvHisMovThread);
        mTvSignature = (EmojiTextView) findViewById(R.id.tvSignature);
        mTvState = (TextView) findViewById(R.id.tvState);
        mTvJob = (TextView) findViewById(R.id.tvJob);
        mTvSchollOrCompany = (TextView) findViewById(R.id.tvSchollOrCompany);
        mTvCity = (TextView) findViewById(R.id.tvCity);
        mRlLike = (RelativeLayout) findViewById(R.id.rlLike);
        mRlAgeAndSex = (RelativeLayout) findViewById(R.id.rlAgeAndSex);
        mRlJob = (RelativeLayout) findViewById(R.id.rlJob);
        mRlSchoolOrCompany = (RelativeLayout) findViewById(R.id.rlSchollOrCompany);
        mRlCity = (RelativeLayout) findViewById(R.id.rlCity);
        mRlSignature = (RelativeLayout) findViewById(R.id.rlSignature);
        mRlState = (RelativeLayout) findViewById(R.id.rlState);
        mRlTags = (RelativeLayout) findViewById(R.id.rlTags);

        mGvThread = (GridView) findViewById(R.id.gv_thread);
        // The post thumbnails are made non-interactive. Opening the posts goes through the
        // rlPersonalThread click handled in onClick.
        mGvThread.setClickable(false);
        mGvThread.setPressed(false);
        mGvThread.setEnabled(false);
        mThreadLists = new ArrayList<>();
        mThreadAdapter = new QuickAdapter<ThreadData>(this, R.layout.griditem_personal_thread_img,
                mThreadLists) {
            @Override
            protected void convert(BaseAdapterHelper helper, ThreadData item) {
                // Each post shows its first picture. Posts with no pictures get "" and fall back
                // to the default drawable.
                helper.setImageUrl(R.id.item_image, item.getPictures() != null && item.getPictures().size() > 0 ? item.getPictures().get(0).getUrl() : "", R.drawable.bg_default);
            }
        };
        mGvThread.setAdapter(mThreadAdapter);
    }

    @Override
    public void onClick(View v) {
        // The whole switch is skipped when PreventDoubleClickUtil reports a fast repeat click.
        if (!PreventDoubleClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.rlBack:
                    finish();
                    break;
                case R.id.rlMore: //更多功能入口
                    // The own page opens the profile editor. onResume later re-renders from the
                    // cached user.
                    if (MyApplication.isLocalUserData) { //编辑个人资料
                        startActivity(new Intent(PersonalActivity.this, EditUserActivity.class));
                        MyApplication.isLocalUserData = true;
                    } else { //弹出投诉和拉黑界面
                        // Other users get a popup with blacklist and report entries, placed as a
                        // drop-down offset by -80 and -10 px.
                        View view = LayoutInflater.from(PersonalActivity.this).inflate(R.layout.layout_personal_more, null);
                        int width = getResources().getDimensionPixelSize(R.dimen.dimen_150_dip);
                        int height = getResources().getDimensionPixelSize(R.dimen.dimen_130_dip);
                        final PopupWindow popupWindow = new PopupWindow(view, width, height);
                        view.findViewById(R.id.rlAddBlakList).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addBlackList(popupWindow);
                            }
                        });
                        view.findViewById(R.id.rlReportUser).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PersonalActivity.this, ReportActivity.class);
                                intent.putExtra("user_id", userId);
                                intent.putExtra("username", mUsername);
                                startActivityForResult(intent, Constant.Code.REQUEST_REPORT);
                                popupWindow.dismiss();
                            }
                        });

                        // 设置popWindow的背景为空  
                        ColorDrawable cd = new ColorDrawable(0xffffff);
                        // The colour 0xffffff has zero alpha, so this background is fully
                        // transparent. Giving the popup a background lets an outside touch dismiss
                        // it.
                        popupWindow.setBackgroundDrawable(cd);
                        //获得焦点  
                        popupWindow.setFocusable(true);
                        //点击外部可消失  
                        popupWindow.setOutsideTouchable(true);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        popupWindow.showAsDropDown(v, -80, -10);
                    }
                    break;
                case R.id.rlPersonalThread: //查看个人圈圈
                    startPersonalThreadActivity();
                    break;
                case R.id.imgUnlike:
                    // Like and unlike only act when the page came from a card: they return
                    // RESULT_UNLIKE or RESULT_LIKE to the caller and close. From elsewhere the tap
                    // does nothing.
                    boolean fromCardActivity = getIntent().getBooleanExtra("fromCardActivity", false);
                    if (fromCardActivity) {
                        this.setResult(Constant.Code.RESULT_UNLIKE);
                        finish();
                    }
                    break;
                case R.id.imgLike:
                    fromCardActivity = getIntent().getBooleanExtra("fromCardActivity", false);
                    if (fromCardActivity) {
                        this.setResult(Constant.Code.RESULT_LIKE);
                        finish();
                    }
                    break;
                case R.id.rlChat:
                    if (userInfo == null) {
                        Toastor.showToast(PersonalActivity.this, "无法获取用户资料");
                        return;
                    }
                    // The chat screen receives the lowercased username as its "userId" extra,
                    // which matches the contact keys.
                    startActivity(new Intent(PersonalActivity.this, ChatActivity.class)
                            .putExtra("userId", "" + userInfo.getUsername().toLowerCase()));
                    break;
                case R.id.tvFocus:
                    // The request is chosen from the button's current label, so setText calls
                    // elsewhere decide whether a tap follows or unfollows.
                    mPbAction.setVisibility(View.VISIBLE);
                    if ("取消关注".equals(mTvFocus.getText().toString())) {
                        noFocusUser();
                    } else if ("关注".equals(mTvFocus.getText().toString())) {
                        //关注用户
                        focusUser();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //添加到黑名单
    private void addBlackList(final PopupWindow popupWindow) {
        // Sends the request and dismisses the popup right away, without waiting for the reply. On
        // status 200 it broadcasts the cancel-follow action with userId, removes the contact and
        // blacklists it in the chat SDK, then resets the page to the not-followed state. An SDK
        // failure is only logged.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getIntent().getStringExtra("userId"));
        map.put("remember_token", "" + SPUtils.getString(this.getApplicationContext(), "remember_token"));
        HTTPUtils.postVolley(Constant.Url.ADD_BLACKLIST, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toastor.showToast(PersonalActivity.this, "添加失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    if (jsonObject.getInt("status") == 200) {
                        Toastor.showToast(PersonalActivity.this, msg);
                        //发送取消关注的广播
                        Intent intent = new Intent();
                        intent.setAction("com.mw.onemovie.cancle_focususer");
                        intent.putExtra("userId", userId);
                        sendBroadcast(intent);

                        try {
                            EMContactManager.getInstance().deleteContact(mUsername);
                            EMContactManager.getInstance().addUserToBlackList(mUsername, true);
                            LogUtil.error("ReportActivity::取消关注，就删除好友->成功");
                        } catch (EaseMobException e) {
                            LogUtil.error("ReportActivity::取消关注，就删除好友->失败");
                            e.printStackTrace();
                        }

                        mTvFocus.setVisibility(View.VISIBLE);
                        mTvFocus.setText("关注");
                        mRlChat.setVisibility(View.INVISIBLE);
                        mHandler.sendEmptyMessage(39);
                    }
                } catch (JSONException e) {
                    Toastor.showToast(PersonalActivity.this, e.getMessage());
                    e.printStackTrace();
                }
            }
        }, map);
        popupWindow.dismiss();
    }

    //屏蔽用户
    private void ignoreUser() {
        // Posts an ignore request and toasts the server message whatever the status; a network
        // error is silent.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", "" + getIntent().getStringExtra("userId"));
        map.put("remember_token", "" + SPUtils.getString(this.getApplicationContext(), "remember_token"));
        HTTPUtils.postVolley(Constant.Url.IGNORE_USERINFO, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    Toastor.showSingletonToast(PersonalActivity.this, "" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * 取消用户关注
     */
    private void noFocusUser() {
        // Both callbacks hide the progress bar first. The server message is toasted whatever the
        // status. Only status 200 broadcasts the cancel-follow action, relabels the button "关注"
        // and deletes the chat SDK contact.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", "" + getIntent().getStringExtra("userId"));
        map.put("remember_token", "" + SPUtils.getString(this.getApplicationContext(), "remember_token"));
        HTTPUtils.postVolley(Constant.Url.DEL_FRIEND, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPbAction.setVisibility(View.GONE);
                Toastor.showSingletonToast(getApplicationContext(), "取消关注失败");
            }

            @Override
            public void onResponse(String response) {
                mPbAction.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    int status = jsonObject.getInt("status");
                    Toastor.showSingletonToast(PersonalActivity.this, "" + msg);

                    if (200 == status) {
                        // 发送取消关注的广播
                        Intent intent = new Intent();
                        intent.setAction("com.mw.onemovie.cancle_focususer");
                        intent.putExtra("userId", userId);
                        sendBroadcast(intent);

                        mTvFocus.setText("关注");

                        // 使用环信删除联系人
                        try {
                            EMContactManager.getInstance().deleteContact(mUsername);
                            LogUtil.error("PersonalActivity::取消关注，就删除好友->成功");
                        } catch (EaseMobException e) {
                            LogUtil.error("PersonalActivity::取消关注，就删除好友->失败");
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    Toastor.showSingletonToast(getApplicationContext(), "取消关注失败");
                    e.printStackTrace();
                }
            }
        }, map);
    }

    /**
     * 关注用户
     */
    private void focusUser() {
        // A non-200 status shows the message as a long toast. On 200 the "data" object supplies
        // the mutual-follow flag, a letter and the followed member, and a follow-success broadcast
        // carries the member id. A missing key makes org.json throw, which lands in the catch and
        // shows "关注失败".
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", "" + getIntent().getStringExtra("userId"));
        map.put("remember_token", "" + SPUtils.getString(this.getApplicationContext(), "remember_token"));
        HTTPUtils.postVolley(Constant.Url.ADD_FRIEND, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPbAction.setVisibility(View.GONE);
                Toastor.showSingletonToast(getApplicationContext(), "关注失败");
            }

            @Override
            public void onResponse(String response) {
                mPbAction.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        Toastor.showLongToast(getApplicationContext(), "" + msg);
                    } else {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        if (jsonData != null) {
                            boolean is_he_friend = jsonData.getBoolean("is_he_friend");
                            String letter = jsonData.getString("letter");
                            JSONObject jsonMember = jsonData.getJSONObject("member");
                            UserInfo member = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);

                            Intent intent = new Intent("com.mw.onemovie.successed_focususer");
                            intent.putExtra("key_focused_user_id", member.getId());
                            sendBroadcast(intent);

                            // 是否互相关注（是否互为好友）
                            if (is_he_friend) { // 互相关注
                                mRlChat.setVisibility(View.VISIBLE);
                                mTvFocus.setVisibility(View.INVISIBLE);
                                Toastor.showToast(PersonalActivity.this, "你们已经成为好友");

                                // 将此用户加入到联系人列表中
                                EaseUser user = new EaseUser(member.getUsername().toLowerCase());
                                user.setUserId(member.getId());
                                user.setNick(member.getNickname());
                                user.setAvatar(member.getAvatar_url() + "&width=100&height=100");
                                DemoHelper.getInstance().getContactList().put("" + member.getUsername().toLowerCase(), user);

                                Intent intent1 = new Intent("com.mw.onemovie.refresn_friendlist_for_addfriend");
                                intent1.putExtra("letter", letter);
                                intent1.putExtra("path", member.getAvatar_url());
                                intent1.putExtra("nickname", member.getNickname());
                                intent1.putExtra("userid", StringUtil.Int2String(member.getId()));
                                intent1.putExtra("username", member.getUsername().toLowerCase());
                                sendBroadcast(intent1);
                            } else { //关注成功
                                Toastor.showToast(PersonalActivity.this, "关注成功");
                                mRlChat.setVisibility(View.INVISIBLE);
                                mTvFocus.setVisibility(View.VISIBLE);
                                mTvFocus.setText("取消关注");
                            }
                            mHandler.sendEmptyMessage(39);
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
     * 刷新好友列表
     */
    private void refreshFriendList() {
        // Fetches the friend list with the stored token and hands the raw reply to
        // parseFriendData; a network failure only shows a toast.
        String remember_token = SPUtils.getString(PersonalActivity.this.getApplicationContext(), "remember_token");
        HTTPUtils.getVolley(Constant.Url.FRIEND_LIST + "?remember_token=" + remember_token,
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toastor.showToast(PersonalActivity.this, "刷新好友列表失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        parseFriendData(response);
                    }
                });
    }

    private void parseFriendData(String response) {
        // Runs only when "message" equals "success". The contact list is cleared before
        // rebuilding, so a JSONException partway through leaves it holding only the entries parsed
        // so far. Every contact gets the same top-level "leter" value as its initial letter.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String msg = jsonObject.getString("message");
            if ("success".equals(msg)) {
                DemoHelper.getInstance().getContactList().clear();
                // 解析数据，更新环信的contactList，以便查询

                org.json.JSONArray dataArray = jsonObject.getJSONArray("data");
                String leter = jsonObject.getString("leter");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonMember = dataArray.getJSONObject(i).getJSONObject("member");
                    UserInfo user = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);
                    EaseUser easeUser = new EaseUser(user.getUsername().toLowerCase());
                    easeUser.setUserId(user.getId());
                    easeUser.setNick(user.getNickname());
                    easeUser.setAvatar(user.getAvatar_url() + "&width=100&height=100");
                    easeUser.setInitialLetter(leter + "");
                    DemoHelper.getInstance().getContactList().put(user.getUsername().toLowerCase() + "", easeUser);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 开启个人圈圈activity
    private void startPersonalThreadActivity() {
        // With no posts loaded, the user gets a toast and nothing opens. For another user the
        // toast reuses the section title, giving for example "他的圈圈没有内容哦~".
        if (mThreadLists == null || mThreadLists.size() == 0) {
            if (getIntent().getStringExtra("userId").equals(StringUtil.Int2String(MyApplication.getUserInfo().getId()))) {
                Toastor.showSingletonToast(getApplicationContext(), "您的圈圈还没有任何内容哦~");
            } else {
                Toastor.showSingletonToast(getApplicationContext(), mTvHisMovThread.getText().toString().trim()
                        + "没有内容哦~");
            }
            return;
        }

        Intent intent = new Intent(getApplicationContext(), PersonalThreadActivity.class);
        intent.putExtra("userid", getIntent().getStringExtra("userId"));
        // The title extra is added only when a signed-in user is cached; the user id extra is
        // always passed.
        if (MyApplication.getUserInfo() != null) {
            intent.putExtra("title", mTvHisMovThread.getText().toString().trim());
        }
        startActivity(intent);

    }

    @Override
    protected void onStop() {
        // Nothing is stopped here; requests already sent still deliver their callbacks to this
        // activity.
        super.onStop();

    }

}
