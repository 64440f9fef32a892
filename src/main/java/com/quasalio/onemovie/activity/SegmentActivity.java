/*
 * Shows a pull-to-refresh list of video segments with an auto-turning topic banner as the list
 * header, fetching both over Volley with a remember_token read from SPUtils. onCreate builds the
 * views, wires the row adapter, requests the topics and then requests page 1 of segments. Pulling
 * down reloads page 1 and pulling up asks for the next page. LOADFLAG is set before each list
 * request so parseVideoDatas knows whether to replace or append the rows. mPageInt holds the last
 * page requested and is stepped back when a load-more request fails. The banner is given the
 * networkImages list itself, so topics are added to that list and the banner is then notified.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewStub;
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
import com.quasalio.onemovie.bean.TopicBean;
import com.quasalio.onemovie.bean.VideoData;
import com.quasalio.onemovie.thirdlibrary.banner.NetworkImageHolderView;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.LogUtil;
import com.quasalio.onemovie.utils.NetWorkUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.TimeUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.glide.GlideImageHelp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener{
    private ViewStub mStubError;
    private RelativeLayout mRlBack;
    private ListView mListView;
    private View mError;
    private RelativeLayout mRLloading;
    private TextView mTvTitle;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Page number of the latest list request: reset to 1 by onRefresh, raised by onLoadMore, and
     * lowered again when a load-more request errors or returns a non-200 status, so the next pull
     * up asks for the same page.
     */
    private int mPageInt = 1;

    private List<VideoData> mVideoDataList = null;
    private QuickAdapter<VideoData> mVideoDataAdapter = null;
    private String paramsStr = "";
    /**
     * 0 for the first load, 1 for pull-down refresh, 2 for load more; both the success and the
     * error callbacks read it, so it must be set before doLoadVideoData is called.
     */
    private int LOADFLAG = 0;
    private ILoadingLayout startLabels;
    private ILoadingLayout endLabels;

    /**
     * Clock time of the last parsed list response, shown as the last-updated label on the next
     * pull down; it is still null if no response has been parsed yet.
     */
    private String timeStr;
    private DateFormat dateFormat;

    private ConvenientBanner<TopicBean> mConvenientBanner;
    /**
     * The banner is given this same list instance in setPages, so it must be changed in place and
     * never reassigned.
     */
    private List<TopicBean> networkImages = new ArrayList<TopicBean>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segment);
        // initView must come first: it takes mListView from the pull-to-refresh view, and initData
        // then sets the adapter on it.
        initView();
        initData();
        doGetTopic();
        //获取片段列表数据
        LOADFLAG = 0;
        // Ten segments per page; page numbers start at 1.
        paramsStr = "?limit=10&page=1";
        doLoadVideoData(paramsStr);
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
        // 停止翻页
        mConvenientBanner.stopTurning();
    }

    private void initData() {
        mVideoDataList = new ArrayList<VideoData>();
        dateFormat = new DateFormat();
        // Each row shows a thumbnail, the title and a "type / duration" line built from one
        // VideoData.
        mVideoDataAdapter = new QuickAdapter<VideoData>(mContext,R.layout.listitem_segment, mVideoDataList ) {
            @Override
            protected void convert(BaseAdapterHelper helper,VideoData item) {

                ImageView iv_segment = helper.getView(R.id.iv_segment);
                String url = "";
                if(item.getThumb()!= null){
                    url = item.getThumb().getUrl();
                }
                //添加自定义缩略图宽 高
                if(item.getThumb()!= null && !item.getThumb().getStorage().getMime().contains("gif")){
                   url += "&width=426&height=209";
                }
                GlideImageHelp.getInstance().display(SegmentActivity.this, url, iv_segment);
                
                TextView tv_intro = helper.getView(R.id.tv_intro);
                tv_intro.setSelected(true);
                helper.setText(R.id.tv_intro,item.getTitle());
                
                //显示类型和时长
                StringBuffer typeTimeSb = new StringBuffer();
                // Example: type "Action" gives "Action / " followed by the TimeUtil text for the
                // stored seconds. With an empty type, only the duration text is shown.
                if(item != null){
                    if(!TextUtils.isEmpty(item.getType())){
                        typeTimeSb.append(item.getType());
                        typeTimeSb.append(" / ");
                    }
                    //将视频时长秒数转换为时长文本
                    if(item.getVideo() != null && item.getVideo().getStorage() != null){
                        String mins = TimeUtil.getMin(item.getVideo().getStorage().getSeconds());
                        typeTimeSb.append(mins);
                    }
                    helper.setText(R.id.tv_duration, typeTimeSb.toString());
                }
                
            }
        };
        
        mListView.setAdapter(mVideoDataAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VideoData specialData = (VideoData) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(mContext, SegmentInfoActivity.class);
                // The segment id goes to the detail screen as a string extra under "type_id".
                intent.putExtra("type_id", specialData.getId()+"");
                startActivity(intent);
            }
        });
    }
   

    private void initView() {
        mRlBack = (RelativeLayout) findViewById(R.id.rlBack);
        mRlBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvTitle.setText("片段");
        mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
        mStubError = (ViewStub) findViewById(R.id.rlLoadError);
        showLoadingLayout();
        
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull down and pull up, which the listener below sends to onRefresh and
        // onLoadMore.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        
        // 设置下拉刷新文本
        startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("加载中...");
        startLabels.setReleaseLabel("放开以刷新...");
        // 设置上拉加载更多文本
        endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在加载更多...");
        endLabels.setReleaseLabel("放开以刷新...");
        // 隐藏上拉加载的图标
        endLabels.setLoadingDrawable(null);
        
        
        mListView = mPullRefreshListView.getRefreshableView();
        // 在滚动过程中不去请求图片，松开手后才请求图片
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
        
        // The banner header is added here, before initData calls setAdapter; on Android versions
        // before KitKat, addHeaderView must be called before setAdapter.
        initListViewHeader();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlBack:
                finish();
                break;
            default:
                break;
        }
    }
    
    private void doLoadVideoData(String params) {
        String remember_token = SPUtils.getString(getApplicationContext(),"remember_token");
        // params already starts with '?', so the token is joined with '&', e.g.
        // FRAGMENT_VIDEO_LIST + "?limit=10&page=2&remember_token=...".
        String url = Constant.Url.FRAGMENT_VIDEO_LIST+params+"&remember_token="+remember_token;
        HTTPUtils.getVolley(url, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                    Toastor.showToast(mContext, "网络已断开");
                } else {
                    Toastor.showToast(mContext, "网络请求出错："
                            );
                    LogUtil.error("doLoadVideoData："+arg0.getMessage());
                }
                // A failed load more steps back the page raised in onLoadMore; a failed first load
                // or refresh leaves it at 1.
                if (LOADFLAG == 2) {
                    mPageInt--; // 这一页没有加载到，下次上拉再加载它
                }
                showLoadErrorLayout();
                // The spinner is stopped on both the error and the success path; otherwise the
                // list would stay in its refreshing state.
                mPullRefreshListView.onRefreshComplete(); 
            }

            @Override
            public void onResponse(String arg0) {
                mPullRefreshListView.onRefreshComplete(); 
                parseVideoDatas(arg0);
            }
        });
    }
    
    /**
     * 解析片段列表数据
     * @param response
     */
    private void parseVideoDatas(String response) {
        // Taken on every parse, so the label shows when a reply last arrived even if that reply
        // held no rows.
        timeStr = DateFormat.format("hh:mm:ss", new Date()).toString();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            // getString throws JSONException when the key is absent, so a reply lacking "message"
            // or "data" only prints the stack trace; the rows, the layout and mPageInt stay
            // unchanged.
            jsonObject.getString("message");
            String data = jsonObject.getString("data");
            if (status == 200) {
                List<VideoData> videoList = JsonUtil.getObjects(data, VideoData.class);
                //0第一页加载，1刷新，2加载更多
                switch (LOADFLAG){
                    case 0:
                    case 1:
                        // On a first load or refresh, an empty page keeps the current rows and
                        // shows a toast, and a non-empty page replaces them. onRefresh has already
                        // cleared the list, so an empty refresh leaves no rows.
                        if(videoList.size() == 0){
                            Toastor.showToast(mContext, "没有最新片段");
                        }else{
                            mVideoDataList.clear();
                        }
                        mVideoDataList.addAll(videoList);
                        break;
                    case 2:
                        // On load more, an empty page only shows a toast and the new rows are
                        // appended after the existing ones.
                        if(videoList.size() == 0){
                            Toastor.showToast(mContext, "没有更多片段了~");
                        }else{
                            mVideoDataList.addAll(videoList);
                        }
                        break;
                }
                // The adapter is handed the activity's list, so it redraws with the merged rows.
                mVideoDataAdapter.replaceAll(mVideoDataList);
                showLoadSuccessLayout();
            } else {
                // A non-200 status is treated like a network error: the load-more page is stepped
                // back and the error layout is shown.
                if (LOADFLAG == 2) {
                    mPageInt--;
                }
                showLoadErrorLayout();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void onRefresh() {
        // Example: after pages 1 to 3 have loaded, pulling down sets mPageInt to 1 and requests
        // page=1 with LOADFLAG 1.
        mPageInt = 1;
        startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);
        mVideoDataList.clear();
        mVideoDataList.removeAll(mVideoDataList);

        paramsStr = "?limit=10&page=1";
        LOADFLAG = 1;
        doLoadVideoData(paramsStr);
    }

    public void onLoadMore() {
        // Example: mPageInt goes from 1 to 2 and params becomes "?limit=10&page=2".
        mPageInt++;
        paramsStr = "?limit=10&page="+StringUtil.Int2String(mPageInt);
        LOADFLAG = 2;
        doLoadVideoData(paramsStr);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoDataList.clear();
        mVideoDataAdapter.clear();
        // Empties the list and the adapter's rows and frees the image memory cache when the screen
        // is destroyed.
        UILUtils.clearMemoryCache();
    }
    
    private void doGetTopic() {
        String remember_token = SPUtils.getString(getApplicationContext(),"remember_token");
        // kind=Video limits the topics to video topics; they fill the header banner.
        String params = "?kind=Video&remember_token="+remember_token;
        String url = Constant.Url.GET_TOPIC + params;
        
        HTTPUtils.getVolley(url, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                    Toastor.showToast(mContext, "网络已断开");
                } else {
                    Toastor.showToast(mContext, "网络请求出错："
                            );
                    LogUtil.error("doLoadVideoData："+arg0.getMessage());
                }
            }

            @Override
            public void onResponse(String arg0) {
                parseTopicResponse(arg0);
            }
        });
    }

    private void parseTopicResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String msg = jsonObject.getString("message");
            String data = jsonObject.getString("data");
            if (status == 200) {
                List<TopicBean> topicList = JsonUtil.getObjects(data, TopicBean.class);
                // Topics are added to the list the banner shares and the banner is told to redraw.
                // An empty list shows the server's message instead. Any exception, including a
                // missing key, is only printed.
                if(topicList.size() > 0){
                    networkImages.addAll(topicList);
                    mConvenientBanner.notifyDataSetChanged();
                }else{
                    Toastor.showSingletonToast(mContext, msg+"");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
  //添加listview头部轮播
    public void initListViewHeader() {
        // Built in code, so no attribute set is given.
        mConvenientBanner = new ConvenientBanner<>(this,null);
        mConvenientBanner.setMinimumHeight(500);
        mConvenientBanner.setPages(
                new CBViewHolderCreator <NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, networkImages)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this);
    
        //宽度填满ListView
        ListView.LayoutParams params=new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
    
        // This height from the dimension resource replaces WRAP_CONTENT, giving the banner a fixed
        // height inside the list.
        int height = getResources().getDimensionPixelSize(R.dimen.dimen_250_dip);
        params.height=height;
        mConvenientBanner.setLayoutParams(params);
    
    
        //设置翻页的效果，不需要翻页效果可用不设
        ABaseTransformer transforemer = new DefaultTransformer();
        mConvenientBanner.getViewPager().setPageTransformer(true,transforemer);
        mListView.addHeaderView(mConvenientBanner);
        //开始自动翻页
        mConvenientBanner.startTurning(5000);
    }
    
    @Override
    public void onItemClick(int position) {
        // position indexes networkImages. The first banner page always opens SegmentOrderActivity;
        // any other page opens the segment detail screen with the topic's target as "type_id".
        TopicBean topicBean = networkImages.get(position);
        if(position == 0){
            startActivity(new Intent(mContext, SegmentOrderActivity.class));
        }else{
            if(topicBean != null){
                Intent intent = new Intent(mContext, SegmentInfoActivity.class);
                intent.putExtra("type_id", topicBean.getTarget()+"");
                startActivity(intent);
            }
        }
    }

}
