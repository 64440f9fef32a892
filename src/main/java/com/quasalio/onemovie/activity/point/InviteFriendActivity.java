/*
 * Shows the signed-in user's avatar, their total integral and a pull-to-refresh list of integral
 * log rows, each naming an invited friend and the points earned. Two GET requests share the URL
 * base: getTotalIntegral fills in the total once, while loadIntegralLogData fetches pages of ten.
 * One callback serves the first load, pull-down refresh and pull-up load more. LOADFLAG and
 * mIntPage record which of those is in flight, so the callback knows whether to roll the page back
 * on failure and whether an empty page means everything is loaded. onDestroy nulls the backing
 * list, which the success callback checks before touching the view.
 */
package com.quasalio.onemovie.activity.point;


import com.quasalio.onemovie.constant.Constant;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.IntegralLog;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Base path of both requests: getTotalIntegral appends "/total" and loadIntegralLogData
     * appends "/list" followed by the page query.
     */
    private static final String URL = Constant.Url.HOST + "/api/integral/invite_register";// 获取积分详情接口
    private ImageView mIvHead;
    private Button mBtnInvite;
    /**
     * Query of the latest list request; it starts with '?' because loadIntegralLogData appends
     * "&remember_token=" after it.
     */
    private String mStrParams = "";

    /**
     * 0 for the first load from initData, 1 for pull-down refresh, 2 for pull-up load more. Only 2
     * makes a failure roll mIntPage back and makes an empty page show the all-loaded toast.
     */
    private int LOADFLAG = 0;

    /**
     * Last page requested by load more: reset to 1 on refresh, raised before each load-more
     * request and lowered again when that request fails.
     */
    private int mIntPage = 1;

    private TextView mTvTitle;

    /**
     * Backing list of every page loaded so far; nulled in onDestroy so that a list response
     * arriving afterwards is dropped.
     */
    private List<IntegralLog> mIntegralLogList;

    private ListView mLvIntegralLog;

    private QuickAdapter<IntegralLog> mIntegralLogAdapter;

    private DateFormat dateFormat;

    private PullToRefreshListView mPullRefreshListView;

    //加载时进行加载、完成
    private ILoadingLayout startLabels;
    //拉到底部进行刷新、释放刷新
    private ILoadingLayout endLabels;

    private String timeStr;

    private TextView mTvTotalIntegral;

    /**
     * Corner radius in pixels, used for the header avatar and for every row avatar.
     */
    private int mIntRoundSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SlidingLayout(this);
        setContentView(R.layout.activity_invite_friend);

        // initView must run first, since the requests started in initData write into the total
        // view and the adapter that initView creates.
        initView();
        initData();
    }

    /*
    *初始化view
    * */
    private void initView() {

        mIntRoundSize = getResources().getDimensionPixelSize(R.dimen.dimen_5_dip);

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText("邀请好友赚积分");

        mIvHead = (ImageView) findViewById(R.id.iv_avatar);

        mBtnInvite = (Button) findViewById(R.id.btn_invite);
        mBtnInvite.setOnClickListener(this);

        // Asks for a 100x100 avatar by appending width and height parameters to the stored avatar
        // URL; the rows use the same suffix.
        String strHead = MyApplication.getUserInfo().getAvatar_url() + "&width=100&height=100";
        UILUtils.displayRoundedImage(strHead, mIvHead, R.drawable.bg_default_solid_face, mIntRoundSize);

        findViewById(R.id.rlBack).setOnClickListener(this);

        mTvTotalIntegral = (TextView) findViewById(R.id.tv_total_integral);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables the header for pull-down refresh and the footer for pull-up load more,
        // which the listener below routes to onRefresh and onLoadMore.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The (true, false) proxy changes only the header labels and the (false, true) proxy only
        // the footer labels.
        startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示
        endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示
        // A null drawable leaves the footer without its loading image.
        endLabels.setLoadingDrawable(null);// 去除炫酷风格
        mLvIntegralLog = mPullRefreshListView.getRefreshableView();

        // Universal Image Loader holds back its tasks while the list is scrolled or flung.
        mLvIntegralLog.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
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

        mIntegralLogList = new ArrayList<>();

        // The adapter wraps mIntegralLogList and binds each row through setIntegralLogData.
        mIntegralLogAdapter = new QuickAdapter<IntegralLog>(this, R.layout.item_integral_log, mIntegralLogList) {
            @Override
            protected void convert(BaseAdapterHelper helper, IntegralLog item) {
                setIntegralLogData(helper, item);
            }
        };
        mLvIntegralLog.setAdapter(mIntegralLogAdapter);

    }

    /*
    只是显示邀请的好友
    * */
    private void setIntegralLogData(BaseAdapterHelper helper, IntegralLog item) {
        //string avatar_url, int defaultResourceID, float roundPixel
        helper.setRoundedImageUrl(R.id.iv_head,
                item.getTarget() != null ? item.getTarget().getAvatar_url() + "&width=100&height=100" : "",
                R.drawable.bg_default_solid_face, mIntRoundSize);
        // A log entry without a target gets an empty image URL and an empty name instead of a null
        // dereference.
        helper.setText(R.id.tv_name, item.getTarget() != null ? item.getTarget().getNickname() : "");
        // For example, an integral of 20 shows as "+20积分".
        helper.setText(R.id.tv_integral, "+" + item.getIntegral() + "积分");
    }

    /*
    * 初始化数据
    * */
    private void initData() {

        //获取用户积分总数
        getTotalIntegral();

        // First page of ten rows; mIntPage is still 1 here.
        mStrParams = "?page=" + "1" + "&limit=" + "10";
        // Marks the first load, so a failed request leaves mIntPage at 1.
        LOADFLAG = 0;

        loadIntegralLogData(mStrParams);
    }

    /**
     * Reads the stored remember_token and GETs URL/total. On status 200 it reparses the "data"
     * value as an object and shows its "total" field; any other status toasts the server's
     * message.
     */
    private void getTotalIntegral() {
        String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
        HTTPUtils.getVolley(URL + "/total?remember_token=" + remember_token, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toastor.showSingletonToast(getApplicationContext(), "网络错误");
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // getString throws if "message" is absent, so even a 200 reply without it ends
                    // in the JSON error toast.
                    String msg = jsonObject.getString("message");

                    // 状态码为200，获取数据成功
                    if (status == 200) {
                        // 返回结果
                        String data = jsonObject.getString("data");

                        // getString returns a nested object as its JSON text, which is parsed
                        // again here.
                        JSONObject jsonObject1 = new JSONObject(data);

                        String strTotalIntegral = jsonObject1.getString("total");

                        mTvTotalIntegral.setText(strTotalIntegral);
                    } else {
                        // 请求失败，显示错误信息
                        Toastor.showSingletonToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    Toastor.showSingletonToast(getApplicationContext(), "JSON未知错误");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载数据
     *
     * @param params
     */
    private void loadIntegralLogData(String params) {

        String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");

        // Builds, for example, URL + "/list?limit=10&page=3&remember_token=..." from the prepared
        // query.
        HTTPUtils.getVolley(URL + "/list" + params + "&remember_token=" + remember_token, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only a failed load more is undone: with mIntPage at 3, it drops to 2 and the
                // next pull up asks for page 3 again.
                if (LOADFLAG == 2) {
                    mIntPage--; // 这一页没有加载到，下次上拉再加载它
                }
                // The header or footer spinner is closed in both callbacks, whatever the outcome.
                mPullRefreshListView.onRefreshComplete();
                Toastor.showSingletonToast(getApplicationContext(), "网络错误");
            }

            @Override
            public void onResponse(String response) {
                mPullRefreshListView.onRefreshComplete();
                // After onDestroy the list is null and the response is ignored.
                if (mIntegralLogList == null) {
                    return; // 界面已关闭
                }

                parseResponseData(response);
            }
        });

    }

    /**
     * 解析返回数据json并设置到view中
     *
     * @param response
     */
    private void parseResponseData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String msg = jsonObject.getString("message");

            // 状态码为200，获取数据成功
            if (status == 200) {
                // 返回结果
                String data = jsonObject.getString("data");
                // JsonUtil turns the "data" array into IntegralLog objects.
                List<IntegralLog> list = JsonUtil.getObjects(data, IntegralLog.class);
                // An empty page counts as the end only during load more; after a first load or a
                // refresh it just leaves the list empty.
                if (LOADFLAG == 2 && list.size() <= 0) {
                    Toastor.showSingletonToast(getApplicationContext(), "已加载全部数据");
                } else {
                    mIntegralLogList.addAll(list);
                    // Hands the whole accumulated list to the adapter, so the view shows every
                    // page loaded so far.
                    mIntegralLogAdapter.replaceAll(mIntegralLogList);
                }
            } else {
                // 请求失败，显示错误信息
                if (LOADFLAG == 2) {
                    // A non-200 reply to load more is undone the same way as a network error.
                    mIntPage--;
                }
                Toastor.showSingletonToast(getApplicationContext(), msg);
            }
        } catch (JSONException e) {
            // Reached when the body is not JSON or when status, message or data is missing.
            Toastor.showSingletonToast(getApplicationContext(), "JSON未知错误");
            e.printStackTrace();
        }

    }

    /*
    * 刷新
    * */
    private void onRefresh() {
        // Rows are cleared before the request, so the list stays empty until page 1 arrives, or
        // stays empty if it fails.
        mIntegralLogList.clear();
        mIntegralLogAdapter.clear();

        // Resetting to 1 makes the next load more request page 2.
        mIntPage = 1;
        mStrParams = "?limit=10&page=" + "1";
        // Refresh always asks for page 1, so a failure has no page to undo.
        LOADFLAG = 1;
        loadIntegralLogData(mStrParams);
    }

    /*
    * 加载更多
    * */
    private void onLoadMore() {
        // The page is raised before the request. After the first page, a pull up asks for page 2,
        // and if that fails mIntPage returns to 1.
        mIntPage++;
        mStrParams = "?limit=10&page=" + StringUtil.Int2String(mIntPage);
        LOADFLAG = 2;
        loadIntegralLogData(mStrParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:// 返回
                finish();
                break;
            case R.id.btn_invite:// 邀请好友
                ShareUtil.shareNewestMovie(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the list makes late list responses return early; the error callback
        // touches only the refresh view and mIntPage.
        mIntegralLogList.clear();
        mIntegralLogAdapter.clear();
        mIntegralLogList = null;
        mIntegralLogAdapter = null;
    }
}
