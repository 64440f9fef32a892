/*
 * Shows the user's integral balance and a grid of goods that can be exchanged for integral, loaded
 * page by page as the user pulls up. The balance comes from the cached user info in MyApplication
 * on create and on every resume. Tapping the points row fetches the server total and writes it
 * back into that cache. loadData and paraseGoodDatas share mIntPage: addMoreData raises it before
 * a request, and the callbacks lower it again when a later page fails. Tapping a good opens
 * PointGoodActivity with the good passed as the "key_point_good" extra.
 */
package com.quasalio.onemovie.activity.point;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.PointGood;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 积分换礼物
* */
public class PointActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;

    private TextView mTvIntegral;

    private GridView mGridView;

    private PullToRefreshGridView mPullRefreshGridView;

    // 加载时进行加载、完成
    private ILoadingLayout endLabels;

    /**
     * Last page requested; 1 for the load started in onCreate, and never dropped below 1 on
     * failure.
     */
    private int mIntPage = 1;

    /**
     * Query of the latest request; it starts with '?' because loadData appends "&remember_token="
     * after it.
     */
    private String mStrParams;

    private QuickAdapter<PointGood> mPointGoodAdapter;

    /**
     * Backing list of every page loaded so far, wrapped by mPointGoodAdapter.
     */
    private List<PointGood> mPointGoodList;

    private static final String URL = Constant.Url.GET_INTEGRAL_GOOD_LIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SlidingLayout(this);
        setContentView(R.layout.activity_point);

        initView();

        // First page; unlike the invite list, no limit parameter is sent.
        mStrParams = "?page=1";
        loadData(mStrParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cached balance whenever the screen returns, so a change written to
        // MyApplication's user info while another screen was on top is shown.
        mTvIntegral.setText(MyApplication.getUserInfo().getIntegral() + " 积分");
    }

    /*
   * 初始化view
   * */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText("积分换礼物");

        mTvIntegral = (TextView) findViewById(R.id.tv_my_integral);
        mTvIntegral.setText(MyApplication.getUserInfo().getIntegral() + " 积分");

        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.rl_point).setOnClickListener(this);
        findViewById(R.id.rl_order).setOnClickListener(this);
        findViewById(R.id.rl_how).setOnClickListener(this);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // Only pull-up is enabled, so the grid is never reloaded from page 1 and the pull-down
        // callback below stays empty.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                addMoreData();
            }
        });

        mGridView = mPullRefreshGridView.getRefreshableView();
        // Image loading is held back while the grid is scrolled or flung.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mPointGoodList = new ArrayList<>();

        mPointGoodAdapter = new QuickAdapter<PointGood>(this, R.layout.item_grid_pointgood, mPointGoodList) {
            @Override
            protected void convert(BaseAdapterHelper helper, PointGood item) {
                setGoodData(helper, item);
            }
        };
        mGridView.setAdapter(mPointGoodAdapter);

        // 添加监听器
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the adapter and is passed whole as a Serializable extra
                // under "key_point_good", the key PointGoodActivity reads.
                PointGood pointGood = (PointGood) parent.getItemAtPosition(position);
                Intent intent = new Intent(PointActivity.this, PointGoodActivity.class);
                intent.putExtra("key_point_good", pointGood);
                startActivity(intent);
            }
        });
    }

    private void loadData(String params) {
        String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");

        // Builds, for example, URL + "?page=2&remember_token=...".
        HTTPUtils.getVolley(URL + params + "&remember_token=" + remember_token, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first page is never undone, so mIntPage cannot drop to 0. With mIntPage at
                // 3, a failure brings it back to 2 and the next pull up retries page 3.
                if (mIntPage > 1) {
                    mIntPage--; // 这一页没有加载到，下次上拉再加载它
                }
                mPullRefreshGridView.onRefreshComplete();
                Toastor.showSingletonToast(getApplicationContext(), "网络错误");
            }

            @Override
            public void onResponse(String response) {
                // The footer spinner closes before parsing, whatever the reply holds.
                mPullRefreshGridView.onRefreshComplete();
                paraseGoodDatas(response);
            }
        });
    }

    private void paraseGoodDatas(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            // Both "status" and "data" must be present, or the JSONException branch runs.
            String data = jsonObject.getString("data");

            // 状态码为200，获取数据成功 status=200
            if (status == 200) {
                List<PointGood> list = JsonUtil.getObjects(data, PointGood.class);
                // The first page is appended even when empty. A later empty page only shows the
                // no-more-goods toast and leaves the list as it is.
                if (mIntPage == 1) {
                    mPointGoodList.addAll(list);
                } else {
                    if (list.size() <= 0) {
                        Toastor.showSingletonToast(getApplicationContext(), "没有更多商品了~");
                    } else {
                        mPointGoodList.addAll(list);
                    }
                }
                // Runs in both branches, pushing the whole accumulated list to the adapter.
                mPointGoodAdapter.replaceAll(mPointGoodList);
            } else if (mIntPage > 1) {
                mIntPage--;
            }
        } catch (JSONException e) {
            // A malformed body shows the same toast as a network failure.
            Toastor.showSingletonToast(getApplicationContext(), "网络错误");
        }

    }

    /*
    * 设置商品信息
    * */
    private void setGoodData(BaseAdapterHelper helper, PointGood item) {
        // Uses the first picture's URL when the list exists, is non-empty and its first entry is
        // not null. Otherwise it passes an empty URL with bg_default as the fallback image.
        helper.setImageUrl(R.id.iv_item_point,
                item.getPictures() != null && !item.getPictures().isEmpty() && item.getPictures().get(0) != null ? item.getPictures().get(0).getUrl() : "",
                R.drawable.bg_default);
        helper.setText(R.id.tv_item_point_name, item.getName());
        // integral + "" turns the price into text.
        helper.setText(R.id.tv_item_point_price, item.getIntegral() + "");
    }

    /*
    * 加载更多
    * */
    private void addMoreData() {
        mIntPage++;
        // With no failures, the third pull up sends "?page=4".
        mStrParams = "?page=" + StringUtil.Int2String(mIntPage);
        loadData(mStrParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:// 返回
                finish();
                break;
            case R.id.rl_point:// 我的积分
                // The row stays unclickable until either callback of refreshMyIntegral re-enables
                // it, so repeated taps cannot stack requests.
                v.setClickable(false);
                refreshMyIntegral(v);
                break;
            case R.id.rl_order:// 我的订单
                startActivity(new Intent(this, PointOrderListActivity.class));
                break;
            case R.id.rl_how:// 如何赚积分
                startActivity(new Intent(this, EarnPointActivity1.class));
                break;
        }
    }

    /*
    获取用户积分,刷新
    * */
    private void refreshMyIntegral(final View v) {

        String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
        // GETs the server total with the stored remember_token.
        HTTPUtils.getVolley(Constant.Url.GET_MY_INTEGRAL_TOTAL + "?remember_token=" + remember_token, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                v.setClickable(true);
            }

            @Override
            public void onResponse(String response) {
                v.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String data = jsonObject.getString("data");

                    // Non-200 replies change nothing and show no message.
                    if (status == 200) {
                        JSONObject jsonObject2 = new JSONObject(data);
                        int integral = jsonObject2.getInt("total");

                        // The new total is stored back into MyApplication's user info, which
                        // onResume and PointGoodActivity's check both read.
                        UserInfo userInfo = MyApplication.getUserInfo();
                        userInfo.setIntegral(integral);
                        MyApplication.setUserInfo(userInfo);

                        mTvIntegral.setText(integral + " 积分");

                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the row was already re-enabled above.
                    e.printStackTrace();
                }
            }
        });

    }
}
