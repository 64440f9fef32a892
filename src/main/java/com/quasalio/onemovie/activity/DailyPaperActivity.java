/*
 * Shows a paged list of daily papers under an auto-turning banner of topics, with pull-down
 * refresh and pull-up load-more. onCreate builds the views, then the adapter, then starts two
 * independent network requests: one fills the banner, the other the list. Every list request goes
 * through doLoadDailyPapers, and parseDailyPapers reads the shared LOADFLAG to choose whether the
 * response replaces or extends mDailyPaperList. Banner data lives in networkImages, the same list
 * handed to the banner, so appending to it and notifying updates the header. Item taps on either
 * the banner or the list open WebViewActivity with a CommonBean, except the first banner page.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.transforms.ABaseTransformer;
import com.bigkoo.convenientbanner.transforms.DefaultTransformer;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.CommonBean;
import com.quasalio.onemovie.bean.DailyPaper;
import com.quasalio.onemovie.bean.TopicBean;
import com.quasalio.onemovie.thirdlibrary.banner.NetworkImageHolderView;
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

public class DailyPaperActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * The refreshable view of mPullRefreshListView; it is set in initView and must exist before
     * initData attaches the adapter.
     */
    private ListView mListView;// 列表
    private RelativeLayout mRlBack, mRLloading;
    private TextView mTvTitle;
    private ViewStub mStubError;
    private ConvenientBanner<TopicBean> mConvenientBanner;
    /**
     * 列表
     **/
    private PullToRefreshListView mPullRefreshListView;
    private ILoadingLayout startLabels, endLabels;

    /**
     * Page number of the last requested page; load-more increments it before building the query
     * and refresh resets it to 1.
     */
    private int mPageInt = 1;// 设置加载最新当前页数
    private View mError;// 网络错误时候显示的view
    private List<DailyPaper> mDailyPaperList = null;// 日报列表数据
    private QuickAdapter<DailyPaper> mDailyPaperAdapter = null;// 日报数据Adapter
    private DateFormat dateFormat;
    /**
     * Clock time of the most recent list response, shown as the last-updated label on the next
     * pull-down.
     */
    private String timeStr;
    private String paramsStr = "";
    /**
     * Set just before each list request and read when its response arrives, so the response is
     * merged according to the request that produced it.
     */
    private int LOADFLAG = 0;// 0：初始加载 ；1：最新加载 ；2：加载更多
    /**
     * Backing list passed to the banner in initListViewHeader; topic results are appended here.
     */
    private List<TopicBean> networkImages = new ArrayList<TopicBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailypaper);
        // initView must run first because initData sets the adapter on mListView, which initView
        // obtains.
        initView();
        initData();
        // 获取头部数据
        doGetTopic();
        LOADFLAG = 0;
        paramsStr = "?limit=10&page=1";
        // 获取首页列表数据
        doLoadDailyPapers(paramsStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开始自动翻页
        mConvenientBanner.startTurning(5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止翻页
        mConvenientBanner.stopTurning();
    }

    private void initData() {
        mDailyPaperList = new ArrayList<DailyPaper>();
        dateFormat = new DateFormat();
        mDailyPaperAdapter = new QuickAdapter<DailyPaper>(mContext, R.layout.listitem_dailypaper, mDailyPaperList) {

            @Override
            protected void convert(BaseAdapterHelper helper, DailyPaper item) {
                helper.setText(R.id.tv_dailypaper, item.getTitle());// 标题
                helper.setText(R.id.tv_time, StringUtil.StringSplitTime(item.getCreated_at()));// 时间
                String url = "";
                if (item.getThumb() != null) {
                    url = item.getThumb().getUrl();
                }
                // 非gif图片请求缩略尺寸
                if (item.getThumb() != null && !item.getThumb().getStorage().getMime().contains("gif")) {
                    url += "&width=200&height=150";
                }

                ImageView iv_dailypaper = helper.getView(R.id.iv_dailypaper);
                GlideImageHelp.getInstance().display(DailyPaperActivity.this, url, iv_dailypaper);
            }
        };
        mListView.setAdapter(mDailyPaperAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes through the ListView's own adapter, which also counts the
                // banner header, so it is resolved with getItemAtPosition instead of indexing
                // mDailyPaperList; the null check skips positions that yield no paper.
                DailyPaper dailyPaper = (DailyPaper) parent.getItemAtPosition(position);
                if (dailyPaper != null) {
                    // 跳转网页
                    CommonBean bean = new CommonBean();
                    // Appending "" turns a null title or URL into the text "null" instead of
                    // passing null on.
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
        mRlBack = (RelativeLayout) findViewById(R.id.rlBack);
        mRlBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText("日报");
        mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
        mStubError = (ViewStub) findViewById(R.id.rlLoadError);
        // 加载
        showLoadingLayout();
        // 日报列表
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables the start and end indicators, which map to onRefresh and onLoadMore through
        // the listener below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示

        endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新...");// 上拉达到一定距离时，显示的提示
        endLabels.setLoadingDrawable(null);// 去掉底部刷新箭头

        mListView = mPullRefreshListView.getRefreshableView();
        // Lets ImageLoader pause loading while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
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
        initListViewHeader();
    }

    public void onRefresh() {
        mPageInt = 1;
        // timeStr comes from the previous parsed response, so the label shows when the list was
        // last updated, not the current time.
        startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
        // The list is emptied before the request, so a failed or empty refresh leaves the list
        // empty.
        mDailyPaperList.clear();
        mDailyPaperList.removeAll(mDailyPaperList); // 清空数据，重新加载
        paramsStr = "?limit=10&page=1";
        LOADFLAG = 1;
        doLoadDailyPapers(paramsStr);

    }

    public void onLoadMore() {
        // Example: after the first page, mPageInt becomes 2 and the query is "?limit=10&page=2".
        mPageInt++;
        paramsStr = "?limit=10&page=" + StringUtil.Int2String(mPageInt);
        LOADFLAG = 2;
        doLoadDailyPapers(paramsStr);

    }

    private void doLoadDailyPapers(String params) {
        String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
        // The query string already starts with "?", so the token is appended with "&".
        String ApiString = Constant.Url.GET_DAILYPAPER_LIST + params + "&remember_token=" + remember_token;
        HTTPUtils.getVolley(ApiString, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                    Toastor.showToast(mContext, "网络已断开");
                } else {
                    Toastor.showToast(mContext, "网络请求出错" );
                    LogUtil.error("doLoadDailyPapers：" + error.getMessage());
                }
                showLoadErrorLayout();
                // The pull indicator is completed on both failure and success, otherwise it stays
                // in its refreshing state.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                mPullRefreshListView.onRefreshComplete();
                parseDailyPapers(response);
            }
        });

    }

    private void parseDailyPapers(String response) {
        // Recorded on every response, even one whose status is not 200 or that fails to parse.
        timeStr = dateFormat.format("hh:mm:ss", new Date()).toString();
        try {
            JSONObject jsonObject = new JSONObject(response);
            //返回状态码
            int status = jsonObject.getInt("status");
            //错误信息
            String msg = jsonObject.getString("message");
            String data = jsonObject.getString("data");
            if (status == 200) {
                //成功返回
                List<DailyPaper> dailypaperList = JsonUtil.getObjects(data, DailyPaper.class);
                // 0 and 1 replace the list with the new page when it is non-empty; 2 appends it,
                // so pages arrive in request order.
                switch (LOADFLAG) {
                    case 0:
                    case 1:
                        // On an empty result the existing items are kept, and adding the empty
                        // page changes nothing.
                        if (dailypaperList.size() == 0) {
                            Toastor.showToast(mContext, "没有最新片段");
                        } else {
                            mDailyPaperList.clear();
                        }
                        mDailyPaperList.addAll(dailypaperList);
                        break;
                    case 2:
                        if (dailypaperList.size() == 0) {
                            Toastor.showToast(mContext, "没有更多片段了~");
                        } else {
                            mDailyPaperList.addAll(dailypaperList);
                        }
                        break;
                }
                // Runs for every successful status, so the adapter and the success layout are
                // refreshed even when nothing was added.
                mDailyPaperAdapter.replaceAll(mDailyPaperList);
                showLoadSuccessLayout();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called once from onCreate; a failure only shows a toast and leaves the banner with no pages.
     */
    private void doGetTopic() {
        String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
        String params = "?kind=Article&remember_token=" + remember_token;
        String ApiString = Constant.Url.GET_TOPIC + params;
        HTTPUtils.getVolley(ApiString, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                    Toastor.showToast(mContext, "网络已断开");
                } else {
                    Toastor.showToast(mContext, "网络请求出错：");
                    // The log tag reads doLoadVideoData although the request is for topics.
                    LogUtil.error("doLoadVideoData：" + error.getMessage());
                }
            }

            @Override
            public void onResponse(String response) {
                parseTopicResponse(response);
            }
        });
    }

    private void parseTopicResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            //返回状态码
            int status = jsonObject.getInt("status");
            //错误信息
            String msg = jsonObject.getString("message");
            String data = jsonObject.getString("data");
            if (status == 200) {
                List<TopicBean> topicList = JsonUtil.getObjects(data, TopicBean.class);
                if (topicList.size() > 0) {
                    // Appending into the list shared with the banner means a second call would add
                    // the topics again rather than replace them.
                    networkImages.addAll(topicList);
                    mConvenientBanner.notifyDataSetChanged();
                } else {
                    // With no topics, the server's message text is shown instead.
                    Toastor.showSingletonToast(mContext, msg + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the banner in code and adds it as the list header; called from initView before the
     * adapter is set.
     */
    public void initListViewHeader() {
        mConvenientBanner = new ConvenientBanner<TopicBean>(this, null);
        mConvenientBanner.setMinimumHeight(500);
        //设置网络图片时必须添加	android.permission.INTERNET权限！
        mConvenientBanner
                .setPages(
                        new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, networkImages)
                        //设置指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        //设置指示器对齐方式
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        //设置点击事件
                .setOnItemClickListener(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // The height from the dimension resource overrides the 500 minimum set above whenever it
        // is larger.
        int height = getResources().getDimensionPixelSize(R.dimen.dimen_250_dip);
        params.height = height;
        mConvenientBanner.setLayoutParams(params);
        //设置翻页的效果，不需要翻页效果可用不设
        mConvenientBanner.setCanLoop(true);
        ABaseTransformer transforemer = new DefaultTransformer();
        mConvenientBanner.getViewPager().setPageTransformer(true, transforemer);
        //加入ListView
        mListView.addHeaderView(mConvenientBanner);
        // 开始自动翻页
        mConvenientBanner.startTurning(5000);
    }

    @Override
    public void onItemClick(int position) {

        // Read before the branch, so a position beyond networkImages throws even for the first
        // page.
        TopicBean topicBean = networkImages.get(position);
        // The first banner page always opens DailyPaperOrderActivity whatever its topic; other
        // pages open their target URL in the web view.
        if (position == 0) {
            startActivity(new Intent(mContext, DailyPaperOrderActivity.class));
        } else {
            if (topicBean != null) {
                CommonBean bean = new CommonBean();
                bean.setTitle(topicBean.getTitle() + "");
                bean.setUrl(topicBean.getTarget() + "");
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type_bean", bean);
                startActivity(intent);
            }
        }
    }
}
