/*
 * Shows the signed-in user's favorites in a grid that loads more items when the user pulls up from
 * the bottom. onActivityCreated looks up the views, attaches the adapter and requests page 1 with
 * 12 items. Each pull-up calls addMoreData, which moves to the next page and reuses loadListData.
 * loadListData sends the stored token, drops "Goods" and "Video" entries, adds the rest to
 * favoriteDataList and passes the whole list to the adapter. The show*Layout overrides switch
 * between the loading, error and content views, and tapping a cell opens FavoriteInfoActivity.
 */
package com.quasalio.onemovie.fragment;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.FavoriteInfoActivity;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.bean.FavoriteData;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.NetWorkUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 收藏页面Fragment
 */
public class FavoriteFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
    /**
     * Inflated at most once and reused when the view is created again; onDestroyView removes it
     * from its old parent so it can be returned again.
     */
    private View favoriteView;

    private RelativeLayout mRLloading; // 正在加载页布局
    /**
     * Inflated only on the first error, so mError stays null until then and every show*Layout
     * method checks it before use.
     */
    private ViewStub mStubError;
    private View mError; // 服务器获取数据失败布局

    private PullToRefreshGridView mPullRefreshGridView;
    private ILoadingLayout endLabels;

    private GridView mGvContent; // 收藏内容

    /**
     * Page number sent to the server, starting at 1. addMoreData raises it before each request,
     * and the error retry requests whatever page it holds.
     */
    private int startPositionInt = 1; //储存开始的位置

    /**
     * Keeps every page loaded so far. Each successful non-empty response is appended here, and
     * then the full list is handed to the adapter.
     */
    private List<FavoriteData> favoriteDataList = null; //存储从服务器获取的数据
    private List<FavoriteData> cacheList = null; //存储缓存数据

    private QuickAdapter<FavoriteData> favoriteDataAdapter = null;

    private String paramsStr = ""; // 拼接的参数字符串
    /**
     * The code sets 0 for the first load and 2 for load-more. The value only decides what happens
     * when a page comes back empty: 0 shows the content layout, and 2 shows a "no more" toast.
     */
    private int LOADFLAG = 0; // 下载数据标记 ,0代表第一次下载，1代表刷新 2代表加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation is skipped when the view already exists.
        if (favoriteView == null) {
            favoriteView = inflater
                    .inflate(R.layout.pager_item_user, container, false);
        }

        return favoriteView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This only warns the user; the request below is still sent.
        if (!NetWorkUtils.isConnected(getActivity())) {
            Toastor.showSingletonToast(getActivity(), "网络有点问题哦~");
        }

        // init must run first because it assigns favoriteDataList and mGvContent, which the
        // adapter and the next lines use.
        init();

        //设置Adapter
        favoriteDataAdapter = new QuickAdapter<FavoriteData>(getActivity(),
                R.layout.griditem_user_img, favoriteDataList) {
            @Override
            protected void convert(BaseAdapterHelper helper,
                                   FavoriteData item) {
                // The placeholder is set first so that a reused cell does not keep an older image.
                // Entries that are not "Movie" keep only the placeholder.
                helper.setImageResource(R.id.imageViewUser, R.drawable.bg_default);

                if (item.getFavorites_type().equals("Movie")) {
                    if (item.getFavorites() != null) {
                        // The size is added as extra query parameters, giving thumbUrl +
                        // "&width=200&height=200".
                        helper.setImageUrl(
                                R.id.imageViewUser,
                                item.getFavorites().getThumb().getUrl()
                                        + "&width="
                                        + StringUtil.Int2String(200)
                                        + "&height="
                                        + StringUtil.Int2String(200),
                                R.drawable.bg_default);
                    } else {
                        helper.setImageResource(R.id.imageViewUser,
                                R.drawable.bg_default);
                    }
                }
            }
        };

        mGvContent.setAdapter(favoriteDataAdapter);
        mGvContent.setOnItemClickListener(this);

        // Resets to the first-load state, which produces "?limit=12&page=1".
        LOADFLAG = 0;
        startPositionInt = 1;
        paramsStr = "?limit=12&page=" + StringUtil.Int2String(startPositionInt);

        showLoadingLayout();
        loadListData(paramsStr);
    }

    private void init() {
        // 正在加载
        mRLloading = (RelativeLayout) favoriteView.findViewById(R.id.rlLoading);
        // 加载失败
        mStubError = (ViewStub) favoriteView.findViewById(R.id.rlLoadError);
        mPullRefreshGridView = (PullToRefreshGridView) favoriteView
                .findViewById(R.id.pull_refresh_grid);

        // The inner GridView is the view that actually holds the adapter and receives item clicks.
        mGvContent = mPullRefreshGridView.getRefreshableView();

        // 设置上拉加载
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The arguments (false, true) exclude the top loading layout and include the bottom one,
        // so these labels change only the pull-up indicator.
        endLabels = mPullRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在加载更多...");
        endLabels.setReleaseLabel("放开以刷新...");

        // Pauses image loading while the grid scrolls or flings and resumes it when the grid
        // stops.
        mGvContent.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));

        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        addMoreData(); // 加载更多
                    }
                });

        favoriteDataList = new ArrayList<FavoriteData>();
        cacheList = new ArrayList<FavoriteData>();

    }

    // 获取收藏列表
    private void loadListData(String params) {
        // The token saved in shared preferences is added to the query. For page 2 the URL ends
        // with "?limit=12&page=2&remember_token=" + token.
        String remember_token = SPUtils.getString(getActivity()
                .getApplicationContext(), "remember_token");

        HTTPUtils.getVolley(Constant.Url.GETCOLLECTLIST + params + "&remember_token=" + remember_token, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may have been detached by the time the response arrives. In that
                // case every UI step is skipped, including onRefreshComplete.
                if (getActivity() == null) return;
                showLoadErrorLayout();
                Toastor.showSingletonToast(getActivity()
                        .getApplicationContext(), "获取服务器数据失败~");
                // Ends the pull-up indicator so the user can pull again.
                mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than 200 shows the error layout with the server's "message"
                    // text.
                    int code = jsonObject.getInt("status");
                    if (code == 200) {

                        List<FavoriteData> favoriteList = JsonUtil
                                .getObjects(jsonObject.getString("data"),
                                        FavoriteData.class);

                        // Entries are removed through the iterator so the list can change while it
                        // is being walked. Every type other than "Goods" and "Video" is kept.
                        Iterator<FavoriteData> iterator = favoriteList
                                .iterator();
                        while (iterator.hasNext()) {
                            FavoriteData favoriteData = iterator.next();
                            if (favoriteData.getFavorites_type().equals(
                                    "Goods")
                                    || favoriteData.getFavorites_type().equals(
                                    "Video")) {
                                iterator.remove();
                            }
                        }

                        // The size check runs after filtering. A page of 12 entries that are all
                        // "Video" therefore counts as empty, and on load-more it shows the "no
                        // more" toast.
                        if (favoriteList != null && favoriteList.size() > 0) {
                            switch (LOADFLAG) {
                                case 0: // 第一次加载
                                    favoriteDataList.addAll(favoriteList);
                                    break;
                                case 1: // 刷新加载
                                    favoriteDataList.addAll(favoriteList);
                                    break;
                                case 2: // 更多加载
                                    favoriteDataList.addAll(favoriteList);
                                    break;
                                default:
                                    break;
                            }
                            cacheList = favoriteDataList;
                            // The full accumulated list is passed each time, not just the new
                            // page.
                            favoriteDataAdapter
                                    .replaceAll(favoriteDataList);
                            showLoadSuccessLayout();
                        } else {
                            // On the first load an empty result still shows the content layout, so
                            // an empty grid is displayed instead of the error view.
                            if (LOADFLAG == 0) {
                                showLoadSuccessLayout();
                            } else if (LOADFLAG == 1) {
                                Toastor.showSingletonToast(getActivity()
                                        .getApplicationContext(), "已经是最新数据咯~");
                            } else if (LOADFLAG == 2) {
                                Toastor.showSingletonToast(getActivity()
                                        .getApplicationContext(), "没有更多内容咯~");
                            }
                        }
                    } else {
                        // When the server returns a non-200 status, the error layout is shown
                        // along with the server's own message.
                        showLoadErrorLayout();
                        Toastor.showSingletonToast(getActivity()
                                .getApplicationContext(), jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    // This also covers missing "status", "data" or "message" keys, because getInt
                    // and getString throw JSONException when a key is missing.
                    showLoadErrorLayout();
                    Toastor.showSingletonToast(getActivity()
                            .getApplicationContext(), "解析服务数据失败~");

                }
                // Runs after success, a non-200 status or a parse failure alike.
                mPullRefreshGridView.onRefreshComplete();
            }

        });

    }

    /**
     * Adds up the height of the first cell in each row of 3 columns. With 7 items, positions 0, 3
     * and 6 are measured. measure(0, 0) uses unspecified width and height, so each cell reports
     * its natural size. The grid's layout params must be MarginLayoutParams, because they are cast
     * to that type to clear the margins.
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int col = 3; // 每行的列数
        for (int i = 0, len = listAdapter.getCount(); i < len; i += col) { // listAdapter.getCount()为item总数
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        // params.height最后得到整个GridView完整显示需要的高度
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        mlp.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(params);
    }

    // 添加更多
    private void addMoreData() {
        // The page counter is raised before the request is sent. If the request fails, the retry
        // asks for the same new page again; for example, a failed page 3 is retried as page 3.
        startPositionInt++;
        paramsStr = "?limit=12&page=" + StringUtil.Int2String(startPositionInt);
        LOADFLAG = 2;
        loadListData(paramsStr);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the image memory cache, both lists and the adapter. It then detaches the cached
        // root view so that the next onCreateView can attach it to a new container.
        UILUtils.clearMemoryCache();
        favoriteDataList.clear();
        cacheList.clear();
        favoriteDataAdapter.clear();
        ViewGroup parent = (ViewGroup) favoriteView.getParent();
        parent.removeView(favoriteView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Gets the entry from the grid's adapter at the tapped position.
        FavoriteData favoriteData = (FavoriteData) parent.getItemAtPosition(position);

        // A null favorites object means the saved item no longer exists, so a toast is shown
        // instead of opening the details page.
        if (favoriteData.getFavorites() != null) {
            int movieId = favoriteData.getFavorites().getId();
            String imgUrl = favoriteData.getFavorites().getThumb().getUrl();
            String contentStr = favoriteData.getFavorites().getContent();
            Intent intent = new Intent(getActivity(), FavoriteInfoActivity.class);
            // The id is sent as a string extra under "movieId".
            intent.putExtra("movieId", StringUtil.Int2String(movieId));
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("content", contentStr);
            startActivity(intent);
        } else {
            Toastor.showToast(getActivity()
                    .getApplicationContext(), "该收藏已经不在地球上啦~");
        }

    }

    @Override
    public void showLoadSuccessLayout() {
        super.showLoadSuccessLayout();
        // Only hides the loading view if it is currently showing; the error view is hidden
        // whenever it has been inflated.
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
        // The error view is hidden so the loading view is not shown on top of it.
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

        // A ViewStub can be inflated only once, so the retry listener is attached here a single
        // time. Later errors only make the view visible again.
        if (mError == null) {
            mError = mStubError.inflate();
            ImageView imgLoadingError = (ImageView) mError
                    .findViewById(R.id.imgLoadError);
            imgLoadingError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps for which isFastClick returns true are ignored. The retry keeps the
                    // current LOADFLAG and page number, so a failed load-more is requested again
                    // with flag 2.
                    if (!PreventDoubleClickUtil.isFastClick()) {
                        showLoadingLayout();

                        paramsStr = "?limit=12&page="
                                + StringUtil.Int2String(startPositionInt);
                        loadListData(paramsStr);
                    }
                }
            });
        } else {
            mError.setVisibility(View.VISIBLE);
        }
    }

}
