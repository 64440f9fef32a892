/*
 * Shows a ranked list of daily papers fetched with an HTTP GET, ten per page, inside a
 * pull-to-refresh list where pulling down reloads page 1 and pulling up requests the next page.
 * Each request records its kind in LOADFLAG, and parseDailyPapers reads that flag when the
 * response arrives to decide whether to replace or append to mDailyPaperList before handing it to
 * the adapter. Tapping a row opens WebViewActivity with the item's title and web URL. onCreate
 * must run initView before initData, because the adapter and click listener are attached to the
 * ListView that initView obtains.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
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
import com.quasalio.onemovie.bean.CommonBean;
import com.quasalio.onemovie.bean.DailyPaper;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.NetWorkUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.glide.GlideImageHelp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyPaperOrderActivity extends BaseActivity implements View.OnClickListener {

    private View mError;
    private RelativeLayout mRLloading;
    private ViewStub mStubError;
    private RelativeLayout rlTitle;
    private RelativeLayout mRlBack;
    private TextView mTvTitle;
    /**
     * Page number of the most recent request: onRefresh resets it to 1 and onLoadMore increments
     * it before building the query.
     */
    private int mPageInt = 1;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private List<DailyPaper> mDailyPaperList = null;
    private QuickAdapter<DailyPaper> mDailyPaperAdapter = null;
    private ILoadingLayout startLabels;
    private ILoadingLayout endLabels;
    private String timeStr;
    private DateFormat dateFormat;

    private String paramsStr = "";
    /**
     * parseDailyPapers reads this flag to choose between replacing the list (0 or 1) and appending
     * to it (2).
     */
    private int LOADFLAG = 0; // 0 = initial ,1 = refresh , 2 = loadmore

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailypaper);

        // Reversing these two calls would make initData call setAdapter on a null mListView.
        initView();
        initData();

        LOADFLAG = 0;
        // First load asks for page 1 with ten items ranked by view; LOADFLAG 0 makes the result
        // replace the empty list.
        paramsStr = "?limit=10&page=1&rank=view";
        doLoadDailyPapers(paramsStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {
        mDailyPaperList = new ArrayList<>();
        dateFormat = new DateFormat();

        // 设置Adapter
        mDailyPaperAdapter = new QuickAdapter<DailyPaper>(mContext, R.layout.listitem_dailypaper, mDailyPaperList) {
            @Override
            protected void convert(BaseAdapterHelper helper, DailyPaper item) {
                helper.setText(R.id.tv_dailypaper, item.getTitle());
                helper.setText(R.id.tv_time, StringUtil.StringSplitTime(item.getCreated_at()));

                // A null thumb yields an empty URL, which is still passed to the image helper so
                // the view is rebound rather than left showing a recycled image.
                String url = item.getThumb() != null ? item.getThumb().getUrl() : "";
                String imageUrl = url;
                // Non-gif thumbnails get size parameters appended, so a URL ending in "id=5"
                // becomes "id=5&width=200&height=150"; gif URLs are used unchanged.
                if (item.getThumb() != null && !item.getThumb().getStorage().getMime().contains("gif")) {
                    imageUrl = url + "&width=200&height=150";
                }
                ImageView iv_dailypaper = helper.getView(R.id.iv_dailypaper);
                GlideImageHelp.getInstance().display(DailyPaperOrderActivity.this, imageUrl, iv_dailypaper);

            }
        };

        mListView.setAdapter(mDailyPaperAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DailyPaper dailyPaper = (DailyPaper) parent.getItemAtPosition(position);
                if (dailyPaper != null) {
                    CommonBean bean = new CommonBean();
                    // Concatenating with "" turns a null title or URL into the string "null"
                    // instead of passing null into the bean.
                    bean.setTitle(dailyPaper.getTitle() + "");
                    bean.setUrl(dailyPaper.getWeb_url() + "");
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("type_bean", bean);
                    startActivity(intent);
                }
            }
        });

    }

    private void initView() {
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        rlTitle.setVisibility(View.VISIBLE);
        mRlBack = (RelativeLayout) findViewById(R.id.rlBack);
        mRlBack.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText("日报总排行");

        // 加载中动画
        mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
        mStubError = (ViewStub) findViewById(R.id.rlLoadError);

        showLoadingLayout();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up gestures, which the OnRefreshListener2 below routes
        // to onRefresh and onLoadMore.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        // 下拉刷新标签文字
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("加载中...");
        // 释放标签文字
        startLabels.setReleaseLabel("放开以刷新...");

        // 上拉加载标签文字
        endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在加载更多...");
        endLabels.setReleaseLabel("放开以刷新...");
        endLabels.setLoadingDrawable(null);

        // 得到实际的ListView对象
        mListView = mPullRefreshListView.getRefreshableView();

        // 滚动和快速滑动时暂停加载图片
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // init Listener
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新监听者
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                DailyPaperOrderActivity.this.onRefresh();
            }

            // 上拉加载更多监听
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                DailyPaperOrderActivity.this.onLoadMore();
            }

        });
    }

    public void onRefresh() {
        mPageInt = 1;
        // timeStr is the time stamped by the most recent parseDailyPapers call; before any
        // response it is null and would print as "null".
        startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
        // The list is emptied before the request is sent, but the adapter only sees the change
        // once parseDailyPapers calls replaceAll.
        mDailyPaperList.clear();
        mDailyPaperList.removeAll(mDailyPaperList);
        paramsStr = "?limit=10&page=1&rank=view";
        LOADFLAG = 1;
        doLoadDailyPapers(paramsStr);
    }

    public void onLoadMore() {
        mPageInt++;
        // After one earlier pull-up, mPageInt goes from 2 to 3 and the query becomes
        // "?limit=10&rank=view&page=3".
        paramsStr = "?limit=10&rank=view&page=" + StringUtil.Int2String(mPageInt);
        LOADFLAG = 2;
        doLoadDailyPapers(paramsStr);
    }

    /**
     * 加载日报排行列表
     */
    private void doLoadDailyPapers(String params) {
        // The query string passed in already starts with "?", so the token is joined with "&".
        String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
        HTTPUtils.getVolley(Constant.Url.GET_DAILYPAPER_LIST + params + "&remember_token=" + remember_token, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!NetWorkUtil.isNetworkConnected(mContext)) {
                    Toastor.showToast(mContext, "网络已断开");
                } else {
                    Toastor.showToast(mContext, "网络请求出错");
                    LogUtil.error("doLoadDailyPapers：" + error.getMessage());
                }
                // Stopping the refresh indicator here lets the user pull again to retry after a
                // failure.
                showLoadErrorLayout();
                mPullRefreshListView.onRefreshComplete();
                return;
            }

            @Override
            public void onResponse(String response) {
                // The indicator is stopped before parsing so it ends even when the body turns out
                // not to be valid JSON.
                mPullRefreshListView.onRefreshComplete();

                parseDailyPapers(response);
            }
        });
    }

    private void parseDailyPapers(String response) {

        // The stamp is taken before parsing, so it updates on every response, including non-200
        // and malformed ones; "hh" gives a 12-hour clock.
        timeStr = DateFormat.format("hh:mm:ss", new Date()).toString();

        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            // The value is discarded, but getString still throws if "message" is absent, which
            // sends the whole parse to the catch block.
            jsonObject.getString("message");
            String data = jsonObject.getString("data");
            // For any other status nothing in the list or layout is changed.
            if (status == 200) {
                List<DailyPaper> dailypaperList = JsonUtil.getObjects(data, DailyPaper.class);
                switch (LOADFLAG) {
                    // On initial load or refresh, an empty result keeps whatever is in the list,
                    // which after onRefresh is already nothing; a non-empty one replaces the list.
                    case 0:
                    case 1: // init data
                        if (dailypaperList.size() == 0) {
                            Toastor.showToast(mContext, "没有最新片段");
                        } else {
                            mDailyPaperList.clear();
                        }
                        mDailyPaperList.addAll(dailypaperList);
                        break;
                    // Load-more only appends, so earlier pages stay in place; an empty page just
                    // shows a toast.
                    case 2:
                        if (dailypaperList.size() == 0) {
                            Toastor.showToast(mContext, "没有更多片段了~");
                        } else {
                            mDailyPaperList.addAll(dailypaperList);
                        }
                        break;
                    default:
                        break;
                }
                // The whole accumulated list is pushed to the adapter on every successful
                // response, whichever branch ran.
                mDailyPaperAdapter.replaceAll(mDailyPaperList);
                showLoadSuccessLayout();
            }

        } catch (JSONException e) {
            // Parse failures are only logged, so the loading or error layout stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; it closes this activity and returns to the previous
        // screen.
        switch (v.getId()) {
        case R.id.rlBack:
            finish();
            break;
        default:
            break;
        }
    }
}
