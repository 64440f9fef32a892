/*
 * Shows a paged feed of movie cards, requested ten at a time from the server, and plays each
 * card's track through a bound music service. A notification with previous, play and next buttons
 * mirrors playback. initData sends the request and parseData appends the result to movieList and
 * builds the matching musicList and DownloadUtilList; the adapter then rebuilds its pages.
 * viewPageNum is set on page selection and indexes all three lists. Playback state is split
 * between this fragment's flags and the service binder, which stays null until the service
 * connects.
 */
package com.quasalio.onemovie.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.GuideAcitivity;
import com.quasalio.onemovie.activity.MovieInfoActivity;
import com.quasalio.onemovie.activity.SpaceImageDetailActivity;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Movie;
import com.quasalio.onemovie.bean.MovieComment;
import com.quasalio.onemovie.bean.Music;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.load.DownloadUtil;
import com.quasalio.onemovie.load.DownloadUtil.OnDownloadListener;
import com.quasalio.onemovie.service.TestMusicService;
import com.quasalio.onemovie.utils.BitmapUtil;
import com.quasalio.onemovie.utils.DensityUtils;
import com.quasalio.onemovie.utils.FileUtils;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.MyPreferences;
import com.quasalio.onemovie.utils.ScalePageTransformer;
import com.quasalio.onemovie.utils.ShareUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.WindowUtil;
import com.quasalio.onemovie.utils.glide.GlideImageHelp;
import com.quasalio.onemovie.view.IndicatorView;
import com.quasalio.onemovie.view.PullToRefreshViewPager;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.NetWorkUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.ScreenShot;
import com.drarenor.base.ToastUtils;
import com.drarenor.base.UILUtils;
import com.drarenor.base.VolleyListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as its own click, pull-to-refresh, gesture and download listener. onClick, onRefresh,
 * onFling and the download callbacks therefore all read and write the same fields. The pager
 * index, the download icon's tag and the binder's flags must stay in step for these handlers to
 * agree.
 */
@SuppressLint("SimpleDateFormat")
public class HomeFragment extends BaseFragment implements OnClickListener, OnRefreshListener<ViewPager>, OnGestureListener, OnDownloadListener {

    private PullToRefreshViewPager mPullToRefreshViewPager;
    private ViewPager mPager;
    private ViewStub mStubError;
    private RelativeLayout mDetialsLayout, mRLloading;
    private TextView mTvContent, mTvVol, mTvDate, mTvUserNo, mTvMusicName;
    private RelativeLayout mRlShare, mRlMusic;
    private ImageView mImgShare, mImgPlay, mImgLove, mMusicLoad;
    private View view, mCurrentView, mError;
    // 自定义手势识别器
    private GestureDetector mDetector;
    /**
     * Direction of the latest pull, stored by the pull listener before onRefresh runs. onRefresh
     * picks reload or append from it, and parseData moves one page forward when it is
     * PULL_FROM_END.
     */
    private Mode mDirection;
    private QuickAdapter<MovieComment> mAdapter;
    private MediaPlayer mPlayer;
    /**
     * mIsMusicFirst tells musicSwitch whether the track was already started: true resumes it,
     * false plays it from the start. mFileIsExists is recomputed by initMusicLoad for the page it
     * is given and picks the play icon variant.
     */
    private boolean isSeek, mIsMusicFirst, mIsplay, mFileIsExists;

    private ListView mListView;
    private PagerAdapter pagerAdapter;
    private SimpleDateFormat sdf, sdf2;
    private ProgressBar mProgressBar;// 进度条
    protected boolean isPlay;
    private IndicatorView mIndicatorView;
    /**
     * Last image built by getShareBitmap. The share handler saves this field, which holds the same
     * bitmap that the call returned.
     */
    private Bitmap mCreateBitmap;
    private IntentFilter mIntentFilter;
    private ButtonBroadcastReceiver mBReceiver;
    /**
     * Action and extra key of the broadcasts fired by the notification buttons. The three button
     * ids also serve as the PendingIntent request codes in showButtonNotify.
     */
    public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
    public static final String INTENT_BUTTONID_TAG = "ButtonId";
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static final int BUTTON_PREV_ID = 1;
    public static final int BUTTON_PALY_ID = 2;
    public static final int BUTTON_NEXT_ID = 3;
    /**
     * Static so that the static closeNotion can cancel notifications without an instance; it is
     * set again on every initView.
     */
    private static NotificationManager mMNotificationManager;
    private RemoteViews mMRemoteViews;
    /**
     * Index of the selected page, written in onPageSelected. It indexes musicList,
     * DownloadUtilList and the binder's per-page display flags.
     */
    public int viewPageNum;// 获取当前页码
    private Animation mAnimLoad;
    private musicBroadcastReceiver mMusicBroadcastReceiver;
    private ArrayList<Movie> movieList = new ArrayList<>();
    private String TAG = "HomeFragment";
    /**
     * Holds one Music for each movie whose mp3 object is non-null, in movieList order, and is
     * handed to the service on connect. A pull from the start clears it together with movieList
     * and DownloadUtilList.
     */
    ArrayList<Music> musicList = new ArrayList<Music>();
    /**
     * Copies the local MediaPlayer's position into the progress bar and reposts itself every
     * second on mRlMusic until onDestroyView removes it.
     */
    private Runnable task = new Runnable() {
        public void run() {
            int position = mPlayer.getCurrentPosition();
            mProgressBar.setProgress(position);// 设置进度条
            mRlMusic.postDelayed(this, 1000);// 延迟一秒再次去显示进度,可以模拟一个比较真实效果
        }
    };
    /**
     * One-based page number for the list request. It is reset to 1 on a reload and incremented
     * before each append, so the first append asks for page 2.
     */
    int page = 1;
    /**
     * Null until onServiceConnected runs. The null checks in onActivityCreated, onStart,
     * musicSwitch and onDestroy cover the time before binding, but the notification receiver and
     * showButtonNotify dereference it directly.
     */
    public TestMusicService.Mybinder mybinder;
    private boolean mIsBound;// 音乐服务是否已绑定
    private int musicIndex;

    private Runnable refreshTask;// 进度刷新，同一时间只有一个

    /**
     * Restarts the once-per-second progress loop, removing the old runnable first so repeated
     * calls from onServiceConnected, musicSwitch or showMusicView never leave two loops on the
     * bar. Each tick copies the binder's length and position into the bar. When less than 2000
     * units remain, the panel is hidden and the play icon reset: length 180000 at position 178500
     * leaves 1500 and triggers this. The loop reposts itself even while the binder is not ready.
     */
    private void reFresh() {
        mProgressBar.removeCallbacks(refreshTask);
        mProgressBar.post(refreshTask = new Runnable() {
            @Override
            public void run() {
                if (mybinder.getIsReady()) {
                    int curPosition = mybinder.getcurPosition();// 获取当前每首歌的播放位置
                    int lengthFile = mybinder.getLengthFile();// 获取当前音乐的长度

                    mProgressBar.setMax(lengthFile);
                    mProgressBar.setProgress(curPosition);// 设置当前进度
                    if (lengthFile - curPosition < 2000) {
                        mRlMusic.setVisibility(View.INVISIBLE);
                        musicPlayResourse();
                    }
                }
                mProgressBar.postDelayed(this, 1000);

            }
        });
    }

    /**
     * Binding callbacks. On connect, the binder receives musicList and its first and playing flags
     * are copied here before the progress loop starts. On an unexpected disconnect, the binder's
     * player is released.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mybinder.freedMediaPlayer();

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mybinder = (TestMusicService.Mybinder) service;
            mybinder.setMusicList(musicList);
            mIsMusicFirst = mybinder.getFirst();// 每次活动撞击都执行当前是不是第一次播放的
            mIsplay = mybinder.isplay();
            Log.e("musicIndex", musicIndex + "");
            reFresh();

        }
    };

    /**
     * Registers both broadcast receivers on every call, matching the two unregister calls in
     * onDestroyView. The view, player, pager and first request are built only once; later calls
     * return the cached view and keep the loaded pages. initView must run before
     * notifyDataSetChanged because it is what creates pagerAdapter.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMusicBroadcastReceiver = new musicBroadcastReceiver();
        initButtonReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("music");
        getActivity().registerReceiver(mMusicBroadcastReceiver, intentFilter);
        if (view == null) {
            mDetector = new GestureDetector(this);// 创建检测器
            mPlayer = new MediaPlayer();
            initView(inflater, container);// 放置了view.inflate 方法
            movieList.clear();
            pagerAdapter.notifyDataSetChanged();
            initData("");
            AccidentOperation();
            FileUtils.creatFolder("music", getActivity(), 0);
            mAnimLoad = AnimationUtils.loadAnimation(getActivity(), R.anim.load);
        }
        return view;
    }

    /**
     * Runs when the fragment is recreated while the service is already bound. It restores the
     * music panel for the current page from the binder's display flag: shown with the pause icon
     * if that page was showing, otherwise hidden with the play icon. The guide screen is offered
     * afterwards.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mybinder != null) {
            if (mybinder.getIsDisplay(viewPageNum)) {
                mRlMusic.setVisibility(View.VISIBLE);
                mImgPlay.setImageResource(R.drawable.ic_music_pause);// 播放动效
                mIsMusicFirst = true;
            } else {
                mRlMusic.setVisibility(View.INVISIBLE);
                musicPlayResourse();// 播放准备
                mIsMusicFirst = false;
            }
        }
        initGuide();
    }

    /**
     * Hides the panel when the service is on a track that belongs to another page, for example
     * after the notification's next button moved playback while this page stayed selected.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mybinder != null) {
            musicIndex = mybinder.getMusicIndex();
            if (viewPageNum != musicIndex) {
                mRlMusic.setVisibility(View.INVISIBLE);
                musicPlayResourse();// 播放准备
                mIsMusicFirst = false;

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The share options turn the share button off before handing over to sharing; returning to
        // this fragment turns it back on.
        mImgShare.setClickable(true);
    }

    /**
     * Opens the guide screen once per fragment class. The flag is stored before the activity
     * starts, so later calls find it already set.
     */
    private void initGuide() {
        if (!MyPreferences.activityIsGuided(getActivity(), getClass().getName())) {
            MyPreferences.setIsGuided(getActivity(), getClass().getName());
            startActivity(
                    new Intent(getActivity().getApplicationContext(), GuideAcitivity.class).putExtra("guide_activity",
                            "HOMEACTIVITY"));
        }
    }

    /**
     * The share panel, the cancel and save-as buttons and the details layout are looked up in the
     * host activity's layout, not the inflated view. The activity must therefore already contain
     * them when this runs.
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mMRemoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.view_custom_button);
        mMNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        view = inflater.inflate(R.layout.fragment_home, container, false);

        mPullToRefreshViewPager = (PullToRefreshViewPager) view.findViewById(R.id.pull_refresh_viewpager);
        mPullToRefreshViewPager.setOnRefreshListener(this);
        mPullToRefreshViewPager.setOnPullEventListener(new OnPullEventListener<ViewPager>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ViewPager> refreshView, State state, Mode direction) {
                mDirection = direction;
            }

            public void onPullUp() {
            }

            public void onPullDown() {

            }

            public void onClick() {
                Log.e(TAG, "onClick");
            }
        });
        mTvMusicName = (TextView) view.findViewById(R.id.tvMusicName);
        mTvMusicName.setSelected(true); // 设置选中 不然内容出问题
        initViewPager();
        mDetialsLayout = (RelativeLayout) getActivity().findViewById(R.id.rlDetials);
        // sdf2 parses the server's online time, which includes seconds. sdf renders only the day
        // part, with slashes, for the date label set in parseData.
        sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTvVol = (TextView) view.findViewById(R.id.tvVol);
        mTvDate = (TextView) view.findViewById(R.id.tvDate);
        mTvUserNo = (TextView) view.findViewById(R.id.tvUserNo);
        if (MyApplication.getUserInfo() != null) {
            mTvUserNo.setText("邀请码：" + MyApplication.getUserInfo().getUser_no());
        }
        getActivity().findViewById(R.id.rlCancle).setOnClickListener(this);
        getActivity().findViewById(R.id.rlSaveAsPhoto).setOnClickListener(this);// 响应setOnClickListener事件
        mRlShare = (RelativeLayout) getActivity().findViewById(R.id.rlShare);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mRlMusic = (RelativeLayout) view.findViewById(R.id.rlMusic);
        mMusicLoad = (ImageView) view.findViewById(R.id.music_load);
        mMusicLoad.setOnClickListener(this);
        mImgShare = (ImageView) view.findViewById(R.id.imgShare);
        mImgShare.setOnClickListener(this);
        mImgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        mImgPlay.setOnClickListener(this);
        mImgLove = (ImageView) view.findViewById(R.id.imgLove);
        mImgLove.setOnClickListener(this);
        mRLloading = (RelativeLayout) view.findViewById(R.id.rlLoading);
        mStubError = (ViewStub) view.findViewById(R.id.rlLoadError);
    }

    /**
     * Uses the pull-to-refresh's inner pager with a scaling page transformer and keeps one page
     * alive on each side. Besides the current page, at most two neighbours stay inflated.
     */
    private void initViewPager() {
        mPager = mPullToRefreshViewPager.getRefreshableView();
        mPager.setPageTransformer(true, new ScalePageTransformer());
        mPager.setOffscreenPageLimit(1);

        // Adapter whose pages are inflated views bound straight from movieList by position.
        // Because the page objects are the views themselves, isViewFromObject compares them by
        // identity.
        pagerAdapter = new PagerAdapter() {
            int mChildCount;

            // Remembers the page ViewPager treats as primary. Save-as and getShareBitmap read the
            // poster from this view, so they act on the page currently on screen.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // 记录当前显示的页面
                mCurrentView = (View) object;
            }

            // Builds the page for position, which must be below movieList.size() because the
            // track-name lookup indexes the list before the later size check. The page shows the
            // track name, a "from" line, the poster loaded through Glide and the movie text. It is
            // added to mPager, the same pager that serves as its container.
            @Override
            public Object instantiateItem(View container, int position) {
                View pagerView = LayoutInflater.from(getActivity()).inflate(R.layout.pager_item_movie, null);
                final ImageView imgPoster = (ImageView) pagerView.findViewById(R.id.imgPoster);


                ImageView Mvmoveinfo = (ImageView) pagerView.findViewById(R.id.moveinfo);
                Mvmoveinfo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens details for the currently selected page, not for this page's own
                        // position, and passes the id as a string extra.
                        Movie movie = movieList.get(mPager.getCurrentItem());
                        if (movie != null) {
                            int id = movie.getId();
                            startActivity(new Intent(getActivity(), MovieInfoActivity.class).putExtra("id", "" + id));
                        }

                    }
                });

                TextView tvPgMusicName = (TextView) pagerView.findViewById(R.id.tvPgMusicName);
                ImageView view = (ImageView) pagerView.findViewById(R.id.imgCode);

                TextView tvSign = (TextView) pagerView.findViewById(R.id.tvSign);

                String musicName;
                // An empty mp3 object blanks the name, and a null filename becomes "". A non-empty
                // mp3 whose storage object is empty leaves the label as inflated.
                JSONObject mp3 = movieList.get(position).getMp3();
                if (mp3.size() != 0) {
                    JSONObject storage = mp3.getJSONObject("storage");
                    if (storage.size() != 0) {
                        musicName = storage.getString("filename");
                        if (musicName == null) {
                            musicName = "";
                        }
                        tvPgMusicName.setText(musicName);
                    }
                } else {
                    tvPgMusicName.setText("");
                }
                tvSign.setText("from " + movieList.get(position).getName());
                imgPoster.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The poster stays unclickable while the detail intent is built
                                // and started, then becomes clickable again. The image url stays
                                // "" when the current movie has no thumb or storage data.
                                imgPoster.setClickable(false);
                                int currentItem = mPager.getCurrentItem();
                                String imgUrl = "";
                                if (movieList.size() > currentItem) {
                                    JSONObject thumb = movieList.get(currentItem).getThumb();
                                    if (thumb.size() != 0) {
                                        JSONObject jsonStorage = thumb.getJSONObject("storage");
                                        if (jsonStorage.size() != 0) {
                                            int width = jsonStorage.getIntValue("width");
                                            int height = jsonStorage.getIntValue("heigth");
                                            imgUrl = thumb.getString("url");
                                        }

                                    }
                                }
                                Intent intent = new Intent(getActivity(), SpaceImageDetailActivity.class);
                                // The poster's on-screen position and size go along as extras, and
                                // the activity's open transition is replaced with none.
                                int[] location = new int[2];
                                imgPoster.getLocationOnScreen(location);
                                intent.putExtra("imgUrl", imgUrl + "");
                                intent.putExtra("locationX", location[0]);// 必须
                                intent.putExtra("locationY", location[1]);// 必须
                                intent.putExtra("width", imgPoster.getWidth());// 必须
                                intent.putExtra("height", imgPoster.getHeight());// 必须
                                startActivity(intent);
                                getActivity().overridePendingTransition(0, 0);
                                imgPoster.setClickable(true);
                            }
                        });

                TextView mTvContent = (TextView) pagerView.findViewById(R.id.tvContent);
                ImageView imgEnter = (ImageView) pagerView.findViewById(R.id.imgEnter);

                // The imgEnter drawable in the page layout has to be an AnimationDrawable, or this
                // cast throws. Its animation starts again on every page build.
                AnimationDrawable imgEnterAnim = (AnimationDrawable) imgEnter.getDrawable();
                imgEnterAnim.start();
                if (movieList.size() > position) {
                    Movie movie = movieList.get(position);
                    JSONObject thumb = movie.getThumb();
                    if (thumb.size() != 0) {
                        JSONObject jsonStorage = thumb.getJSONObject("storage");
                        if (jsonStorage.size() != 0) {
                            String imgUrl = thumb.getString("url");
                            if (imgUrl != null) {

                                GlideImageHelp.getInstance().display(HomeFragment.this, imgUrl, imgPoster);

                            }

                        }
                    }
                    String content = movie.getContent();
                    // Each "|" in the content becomes a line break, so "first|second" shows on two
                    // lines. Null content shows as empty.
                    mTvContent.setText(content != null ? content.replace("|", "\n") : "");

                    mTvContent.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Copies this page's text to the clipboard and confirms with a dialog.
                            // Returning false leaves the long click unconsumed.
                            ClipboardManager cmb = (ClipboardManager) getActivity()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(mTvContent.getText().toString());
                            new AlertDialog.Builder(getActivity()).setTitle("文本已复制到剪切板")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            return false;
                        }
                    });

                }
                mPager.addView(pagerView);
                return pagerView;
            }

            // Clears the image loader's memory cache each time a page is removed, before its view
            // leaves the pager.
            @Override
            public void destroyItem(View container, int position, Object object) {
                UILUtils.clearMemoryCache();
                mPager.removeView((View) object);
            }

            @Override
            public int getCount() {
                return movieList.size();
            }

            @Override
            public boolean isViewFromObject(View viewArg, Object objectArg) {
                return (viewArg == objectArg);
            }

            // Records how many pages exist at notify time so getItemPosition can answer
            // POSITION_NONE for that many calls. ViewPager then destroys and rebuilds every
            // existing page from the new list instead of keeping stale views. With 10 movies, the
            // next 10 getItemPosition calls return POSITION_NONE.
            @Override
            public void notifyDataSetChanged() {
                mChildCount = getCount();
                super.notifyDataSetChanged();
            }

            // Counts mChildCount down, for example 3, 2, 1, 0, and uses the default answer once it
            // reaches zero.
            @Override
            public int getItemPosition(Object object) {
                if (mChildCount > 0) {
                    mChildCount--;
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }
        };

        // Runs on each page change. initMusicLoad must come before musicPlayResourse because it
        // sets mFileIsExists for the new page. The track name, volume, date and favourite icon are
        // then taken from the selected movie, and the music panel is matched against the service's
        // current track.
        mPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                initMusicLoad(position);
                musicPlayResourse();
                viewPageNum = position;
                String musicName;
                JSONObject mp3 = movieList.get(position).getMp3();
                if (mp3.size() != 0) {
                    JSONObject storage = mp3.getJSONObject("storage");
                    if (storage.size() != 0) {
                        musicName = storage.getString("filename");
                        mTvMusicName.setText(musicName == null ? "" : musicName);
                    }
                } else {
                    mTvMusicName.setText("");
                }
                mTvVol.setText("VOL." + movieList.get(position).getNumber());
                String volTime = "";
                if (!TextUtils.isEmpty(movieList.get(position).getFaburiqi2())) {
                    volTime = movieList.get(position).getFaburiqi2();
                }
                mTvDate.setText(volTime);

                boolean isFavorited = movieList.get(position).isFavorited();
                if (isFavorited) {
                    mImgLove.setImageResource(R.drawable.home_love_yellow);
                } else {
                    mImgLove.setImageResource(R.drawable.home_love);
                }

                // musicIndex is -1 while unbound. Page positions are never negative, so the
                // unbound case always takes the else branch and getIsDisplay is only called on a
                // bound binder. isNormanl records whether this page is the one the service is on.
                musicIndex = mybinder != null ? mybinder.getMusicIndex() : -1;// 服务未绑定时没有在播的音乐
                if (position == musicIndex) {
                    if (mybinder.getIsDisplay(position)) {
                        mRlMusic.setVisibility(View.VISIBLE);
                        mImgPlay.setImageResource(R.drawable.ic_music_pause);// 播放动效
                        mIsMusicFirst = true;
                    } else {
                        mRlMusic.setVisibility(View.INVISIBLE);
                        musicPlayResourse();// 播放准备
                        mIsMusicFirst = false;
                    }

                    isNormanl = true;
                } else {
                    mRlMusic.setVisibility(View.INVISIBLE);
                    musicPlayResourse();// 播放准备
                    mIsMusicFirst = false;
                    isNormanl = false;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPager.setAdapter(pagerAdapter);
    }

    /**
     * Shows the loading overlay and requests ten movies, inserting query before the token.
     * "&page=2" gives ...?limit=10&type=all&page=2&remember_token=..., and an empty query asks for
     * the first page. An error shows the error layout; a response goes to parseData with the same
     * query.
     */
    private void initData(final String query) {

        showLoadingLayout();
        String remember_token = SPUtils.getString(getActivity().getApplicationContext(), "remember_token");
        HTTPUtils.getVolley(Constant.Url.MOVIE_LIST + "?limit=10&type=all" + query + "&remember_token="
                + remember_token,
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoadErrorLayout();
                    }

                    @Override
                    public void onResponse(String response) {
                        parseData(query, response);
                    }
                });
    }

    /**
     * Schedules a daily task whose first run is today at 12:00:00 local time, then every
     * 1000*60*60*24 = 86,400,000 ms. If noon has already passed, java.util.Timer runs it at once.
     * The task runs on the Timer's own thread, so it only posts a message for timehandler, and it
     * posts nothing unless isFirstCome is true.
     */
    public void AccidentOperation() {
        Timer timer = new Timer();
        TimerTask timertask = new TimerTask() {
            @Override
            public void run() {
                if (isFirstCome) {
                    isFirstCome = true;
                    Message message = Message.obtain();
                    timehandler.sendMessage(message);

                }

            }

        };
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        timer.scheduleAtFixedRate(timertask, cal.getTime(), 1000 * 60 * 60 * 24);

    }

    /**
     * Created along with the fragment, so handleMessage runs on the main thread and can safely
     * call initData, which touches views.
     */
    Handler timehandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            initData("");
            super.handleMessage(msg);
        };
    };

    /**
     * Hides the loading overlay, and hides the error view if it was ever inflated.
     */
    @Override
    public void showLoadSuccessLayout() {
        super.showLoadSuccessLayout();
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
        if (!mRLloading.isShown()) {
            mRLloading.setVisibility(View.VISIBLE);
        }
        if (mError != null) {
            mError.setVisibility(View.GONE);
        }

    }

    /**
     * The error ViewStub is inflated on the first failure only, since a ViewStub can be inflated
     * once; later failures just show the kept view. Its retry icon resets paging, empties
     * movieList, refreshes the adapter and reloads the first page.
     */
    @Override
    public void showLoadErrorLayout() {
        super.showLoadErrorLayout();
        if (mRLloading.isShown()) {
            mRLloading.setVisibility(View.GONE);
        }
        if (mError == null) {
            mError = mStubError.inflate();
            ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);
            imgLoadingError.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    page = 1;
                    movieList.clear();
                    pagerAdapter.notifyDataSetChanged();
                    initData("");
                }
            });
        } else {
            mError.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Detaches the cached root view from its container, because the next onCreateView returns that
     * same view and a view can have only one parent. It also stops the progress task, removes
     * notifications and unregisters both receivers registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRlMusic.setVisibility(View.INVISIBLE);
        mRlMusic.removeCallbacks(task);
        // 每次都让view先从自己的父视图上脱离,防止出现parent为null的状况
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        closeNotion();
        getActivity().unregisterReceiver(mMusicBroadcastReceiver);// 广播解绑定
        getActivity().unregisterReceiver(mBReceiver);// 通知解绑定
    }

    /**
     * Closes playback through the binder and then unbinds. mIsBound guards the unbind because the
     * "music" receiver may already have unbound, and unbinding a connection that is not bound
     * throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mybinder != null) {
            mybinder.allClose();
            Log.e("通知", "退出关闭");
        }
        if (mIsBound) {
            getActivity().unbindService(conn);// 音乐服务解绑定
            mIsBound = false;
        }
    }

    /**
     * Cancels every notification posted through the stored manager, including player notification
     * 0. It does nothing before initView has run once.
     */
    public static void closeNotion() {
        if (mMNotificationManager != null) {
            // 移除所有通知
            mMNotificationManager.cancelAll();
        }
    }

    /**
     * 解析数据
     *
     * @param json
     */
    private void parseData(String query, String json) {

        // Only status 200 counts as success. The data becomes Movie objects appended to movieList;
        // music and download helpers are built, pages rebuilt, first-page labels set, the pull
        // indicator finished and the success layout shown. Any other status shows the error
        // layout. JSON and date errors show a toast plus the error layout; other exceptions, such
        // as get(0) on an empty list in initFirstPage, show the error layout alone.
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            int status = jsonObject.getInt("status");
            if (status == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<Movie> list = (ArrayList<Movie>) JsonUtil.getObjects(jsonArray.toString(), Movie.class);
                if (list.size() > 0) {
                    String onlineTime = list.get(0).getOnline_time();
                    mTvVol.setText("VOL." + list.get(0).getNumber());
                    try {

                        // A null online time is parsed as "", which throws ParseException. The
                        // catch here handles it, leaving the date label unchanged while loading
                        // continues.
                        Date date = sdf2.parse(onlineTime == null ? "" : onlineTime);
                        String date2 = sdf.format(date);
                        mTvDate.setText(date2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                movieList.addAll(list);
                initMusicData(list);
                pagerAdapter.notifyDataSetChanged();
                initFirstPage(query);
                mPullToRefreshViewPager.onRefreshComplete();
                showLoadSuccessLayout();
                // After an append triggered from the end, moves one page forward onto the first
                // new movie, for example from index 9 of the old ten to index 10.
                if (mDirection == Mode.PULL_FROM_END) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            } else {
                showLoadErrorLayout();
                mPullToRefreshViewPager.onRefreshComplete();
            }
        } catch (JSONException e) {
            Toastor.showSingletonToast(getActivity().getApplicationContext(), "解析服务器数据失败~");
            showLoadErrorLayout();
            e.printStackTrace();
        } catch (ParseException e) {
            Toastor.showSingletonToast(getActivity().getApplicationContext(), "解析服务器数据失败~");
            showLoadErrorLayout();
            e.printStackTrace();
        } catch (Exception e) {
            showLoadErrorLayout();
        }

    }

    /**
     * Appends fixed size parameters with "&", so the stored thumb url is expected to carry a query
     * string already. The HTTP fetch runs on a new thread because network calls are not allowed on
     * the main thread. The same url is also passed to BitmapUtil on the calling thread.
     */
    private void initShareBitmap(int currentItem) {
        if (movieList.size() > currentItem) {
            JSONObject thumb = movieList.get(currentItem).getThumb();
            if (thumb.size() != 0) {
                JSONObject jsonStorage = thumb.getJSONObject("storage");
                if (jsonStorage.size() != 0) {
                    String imgUrl = thumb.getString("url") + "&width=423&height=600";

                    new Thread() {
                        @Override
                        public void run() {
                            HttpGet httpRequest = new HttpGet(imgUrl);
                            HttpClient httpclient = new DefaultHttpClient();
                            try {
                                HttpResponse response = httpclient.execute(httpRequest);
                                HttpEntity entity = response.getEntity();
                                InputStream inputStream = entity.getContent();
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    BitmapUtil.getBitmapFromUrl(imgUrl);
                }
            }
        }
    }

    /**
     * For each movie with a non-null mp3, stores file name, url and size in musicList. It also
     * queues a DownloadUtil that saves the track in the music folder as the name's last path
     * segment plus ".mp3". It then sets the download icon for page 0, starts the service so it
     * outlives the binding, and binds; conn receives the binder later. An empty list adds and
     * binds nothing.
     */
    private void initMusicData(ArrayList<Movie> list) {
        int musicSize = list.size();
        if (musicSize > 0) {

            for (int j = 0; j < musicSize; j++) {
                Music music = new Music();
                Movie movie = list.get(j);
                String filename = "", url = "";
                int size;
                JSONObject joMp3 = movie.getMp3();
                if (joMp3 != null) {

                    // fastjson's getIntValue yields 0 when size is absent. A missing storage
                    // object leaves the name and url as "".
                    size = joMp3.getIntValue("size");
                    JSONObject storejObject = joMp3.getJSONObject("storage");
                    if (storejObject != null) {
                        filename = storejObject.getString("filename");
                        url = storejObject.getString("url");
                    }
                    // String concatenation stores a null name or url as the text "null".
                    music.setFileName("" + filename);
                    music.setMapUrl("" + url);
                    music.setLength(size);
                    musicList.add(music);
                    DownloadUtil mDownloadUtil = new DownloadUtil(3, Constant.MUSIC_FOLDER, musicFileName(filename) + ".mp3", url,
                            getActivity());
                    DownloadUtilList.add(mDownloadUtil);// 加入帮助类多任务列表中

                }

            }

            initMusicLoad(0);
            musicPlayResourse();

            Intent intent = new Intent(getActivity(), TestMusicService.class);
            getActivity().startService(intent);
            getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
            mIsBound = true;

        }
    }

    /**
     * Prepares the download icon for page num and ignores indexes out of range. It stores the
     * page's name and url, checks for the local .mp3 file, and sets the tag that loadMusic
     * switches on: 3 when the file exists, 1 when it does not. Tag 2, downloading, is set only by
     * loadMusic and downloadProgress. A name "a/b/song" is looked up as song.mp3 in the music
     * folder.
     */
    public void initMusicLoad(int num) {
        if (num < musicList.size() && num >= 0) {
            Music music = musicList.get(num);
            if (music != null) {
                String mapUrl = music.getMapUrl();
                String fileName = music.getFileName();
                mMusicFileName = fileName;
                mMusicUrl = mapUrl;
                File file = new File(Constant.MUSIC_FOLDER + File.separator + musicFileName(fileName) + ".mp3");
                if (file.exists()) {
                    mFileIsExists = true;
                } else {
                    mFileIsExists = false;
                }

                if (mFileIsExists) {
                    mMusicLoad.setImageResource(R.drawable.music_load_deletd);
                    mMusicLoad.setTag(3);
                } else {
                    mMusicLoad.setImageResource(R.drawable.music_loadpre);
                    mMusicLoad.setTag(1);
                }
            }
        }

    }

    /**
     * Keeps only the last path segment, so "dir/track" gives "track". String.valueOf turns null
     * into "null".
     */
    private static String musicFileName(String name) {
        return new File(String.valueOf(name)).getName();
    }

    /**
     * Picks the play icon from mFileIsExists, so it reflects whichever page initMusicLoad checked
     * last.
     */
    public void musicPlayResourse() {
        if (mFileIsExists) {
            mImgPlay.setImageResource(R.drawable.ic_music_play_load);
        } else {
            mImgPlay.setImageResource(R.drawable.ic_music_play);
        }
    }

    /**
     * Refreshes the favourite icon, track name and date from movieList[0], but only while the
     * pager is still on the first page. An append made from a later page therefore leaves these
     * labels alone. An empty movieList makes get(0) throw.
     */
    private void initFirstPage(String query) throws ParseException {
        if (mPager.getCurrentItem() == 0) {

            boolean isFavorited = movieList.get(0).isFavorited();
            if (isFavorited) {
                mImgLove.setImageResource(R.drawable.home_love_yellow);
            } else {
                mImgLove.setImageResource(R.drawable.home_love);
            }

            String musicName;
            JSONObject mp3 = movieList.get(0).getMp3();
            if (mp3.size() != 0) {
                JSONObject storage = mp3.getJSONObject("storage");
                if (storage.size() != 0) {
                    musicName = storage.getString("filename");
                    mTvMusicName.setText(musicName == null ? "" : musicName);
                }
            } else {
                mTvMusicName.setText("");
            }

            String volTime = "";
            if (!TextUtils.isEmpty(movieList.get(0).getFaburiqi2())) {
                volTime = movieList.get(0).getFaburiqi2();
            }
            mTvDate.setText(volTime);

        }
    }

    /**
     * currentItem is read before the switch, and only the save-as branch uses it.
     */
    @Override
    public void onClick(final View v) {
        int currentItem = mPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.imgShare:// 分享动作
                showShareDialogChoose();
                break;
            case R.id.rlCancle:// 取消操作，带退出动画
                Animation anim6 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_exit);
                mRlShare.setVisibility(View.INVISIBLE);
                mRlShare.startAnimation(anim6);
                break;
            case R.id.rlSaveAsPhoto:// Imge另存为动作
                // The on-screen page's poster must be a BitmapDrawable. A null drawable, or an
                // index past the list, ends with a failure toast. Otherwise the bitmap is inserted
                // into the system gallery under the movie name, a media scan is requested for a
                // fixed file path, and success is toasted.
                ImageView mImgPoster = (ImageView) mCurrentView.findViewById(R.id.imgPoster);
                BitmapDrawable drawable = (BitmapDrawable) mImgPoster.getDrawable();
                if (drawable == null) {
                    ToastUtils.showToastShort(getActivity(), "保存图片失败");
                    return;
                }
                Bitmap bitmap = drawable.getBitmap();
                if (movieList.size() > currentItem) {
                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap,
                            movieList.get(currentItem).getName(), "");
                } else {
                    Toast.makeText(getActivity(), "保存图片失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Boohee/image.jpg"))));
                ToastUtils.showToastShort(getActivity(), "保存图片到相册成功");
                break;
            case R.id.imgLove:
                if (movieList.isEmpty()) {
                    Toastor.showSingletonToast(getActivity(), "无法获取到电影数据");
                    return;
                }
                setMovieFavorite();
                break;
            case R.id.imgPlay:
                // Playing requires a network connection. On a non-Wi-Fi network the warning dialog
                // appears until the user confirms once; after that isPlayMusicByFlow stays true
                // for the fragment's life.
                if (NetWorkUtils.isConnected(getActivity())) {
                    if (!isPlayMusicByFlow && !NetWorkUtils.isWIFI(getActivity())) {
                        showPlayMusicWarnDialog();
                    } else {
                        musicSwitch();

                    }
                } else {
                    Toastor.showSingletonToast(getActivity().getApplicationContext(), "当前处于非网络环境");
                }
                break;
            case R.id.music_load:
                // 下载或删除当前页的音乐
                loadMusic();
                break;
            default:
                break;
        }
    }

    /**
     * Treats the icon's tag as a small state machine. Tag 1 starts the page's download and moves
     * to 2 with a spinning icon; tag 3 deletes the file and returns to 1; tag 2 is ignored while a
     * download runs. The listener is reattached on each tap so callbacks reach this fragment.
     * initMusicLoad must already have set the tag, and viewPageNum must be a valid
     * DownloadUtilList index.
     */
    public void loadMusic() {
        DownloadUtil mDownloadUtil = DownloadUtilList.get(viewPageNum);
        mDownloadUtil.setOnDownloadListener(this);
        String tag = mMusicLoad.getTag().toString();
        switch (Integer.parseInt(tag)) {
            case 1:// 可以点击
                mDownloadUtil.start();
                mMusicLoad.setTag(2);
                mMusicLoad.setImageResource(R.drawable.music_loading);
                mMusicLoad.startAnimation(mAnimLoad);
                break;
            case 3:
                mDownloadUtil.delete();
                mMusicLoad.setTag(1);
                mMusicLoad.setImageResource(R.drawable.music_loadpre);

                break;
            case 2:
                return;

        }

    }

    /**
     * Toggles the music panel for the selected page and does nothing until the binder exists.
     * Hiding pauses a ready, playing track and sets mIsMusicFirst so the next show resumes it; if
     * the binder is not ready, it closes and clears the flag so the next show starts over. Showing
     * either plays this page's track from zero or resumes a ready one, then restarts the progress
     * loop. Both paths update the display flag and the notification's play button, then repost the
     * notification.
     */
    public void musicSwitch() {
        initMusicLoad(viewPageNum);
        if (mybinder != null) {
            if (mRlMusic.isShown()) {
                Animation anim4 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_up);
                mRlMusic.setVisibility(View.INVISIBLE);
                mRlMusic.startAnimation(anim4);

                if (mybinder.getIsReady()) {
                    if (mybinder.isplay()) {
                        mybinder.pause();
                        mIsMusicFirst = true;
                        Log.e("方向", "暂停");
                    }
                } else {
                    Log.e("方向", "关闭");
                    mybinder.close();
                    mIsMusicFirst = false;
                }

                mybinder.setIsDisplay(viewPageNum, false);
                musicPlayResourse();
                // 设置播放和暂停UI图片样式的变化
                mMRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.ic_music_play);
            } else {
                Animation anim3 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_down);
                mRlMusic.setVisibility(View.VISIBLE);
                mRlMusic.startAnimation(anim3);
                if (!mIsMusicFirst) {// 不是第一次点击
                    Log.e("方向", "从头开始");
                    mProgressBar.setProgress(0);
                    mIsMusicFirst = true;
                    mybinder.music_play(viewPageNum);// 点击当前播放这首音乐
                    mybinder.setIsDisplay(viewPageNum, true);
                    mImgPlay.setImageResource(R.drawable.ic_music_pause);// 播放动效
                    reFresh();
                } else {
                    if (mybinder.getIsReady()) {
                        Log.e("方向", "继续");
                        mybinder.start(); // 监听下
                        isPlay = mybinder.isplay();
                        mybinder.setIsDisplay(viewPageNum, true);
                        mImgPlay.setImageResource(R.drawable.ic_music_pause);// 播放动效
                        reFresh();
                    }

                }
                // 设置播放和暂停UI图片样式的变化
                mMRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.ic_music_pause);
            }
            showButtonNotify();
        }
    }

    /**
     * Toggles the current movie's favourite by posting its id and stored token to the cancel or
     * the save endpoint, chosen by the movie's current flag. Success is judged by comparing the
     * reply's message text. Only on success do the heart icon and the flag change; any other
     * message is toasted as received.
     */
    private void setMovieFavorite() {
        Movie movie = movieList.get(mPager.getCurrentItem());
        if (movie.isFavorited()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("movie_id", "" + movie.getId());
            map.put("remember_token",
                    SPUtils.getString(getActivity().getApplicationContext(), "remember_token") + "");
            HTTPUtils.postVolley(Constant.Url.FAVORITE_CANCEL, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toastor.showSingletonToast(getActivity(), "取消收藏失败");
                }

                @Override
                public void onResponse(String response) {
                    org.json.JSONObject jsonObject;
                    try {
                        jsonObject = new org.json.JSONObject(response);
                        String msg = jsonObject.getString("message");
                        Log.e(TAG, msg);
                        if ("取消收藏成功".equals(msg)) {
                            Toastor.showSingletonToast(getActivity(), "取消收藏成功");
                            mImgLove.setImageResource(R.drawable.home_love);
                            movieList.get(mPager.getCurrentItem()).setFavorited(false);
                        } else {
                            Toastor.showSingletonToast(getActivity(), msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, map);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("movie_id", "" + movie.getId());
            map.put("remember_token",
                    SPUtils.getString(getActivity().getApplicationContext(), "remember_token") + "");
            HTTPUtils.postVolley(Constant.Url.FAVORITE_SAVE, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toastor.showSingletonToast(getActivity(), "收藏失败");
                }

                @Override
                public void onResponse(String response) {
                    org.json.JSONObject jsonObject;
                    try {
                        jsonObject = new org.json.JSONObject(response);
                        String msg = jsonObject.getString("message");
                        // A reply without a data object throws here, and the catch leaves the icon
                        // and flag unchanged even if the message reported success. A non-empty
                        // integral_status is toasted before the message check.
                        String integral_status = jsonObject.getJSONObject("data").getString("integral_status");
                        if (!TextUtils.isEmpty(integral_status)) {
                            Toastor.showSingletonToast(getActivity(), integral_status);
                        }
                        Log.e(TAG, msg);
                        if ("收藏成功".equals(msg)) {
                            Toastor.showSingletonToast(getActivity(), "收藏成功");
                            mImgLove.setImageResource(R.drawable.home_love_yellow);
                            movieList.get(mPager.getCurrentItem()).setFavorited(true);
                        } else {
                            Toastor.showSingletonToast(getActivity(), msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, map);
        }
    }

    /**
     * 获取海报详情数据
     *
     * @param pos
     */
    private void initDetailData(int pos) {
        // Requests one movie's details by id. When the message is "success", its data is converted
        // into a Movie; request errors are ignored.
        Movie movie = movieList.get(pos);
        int id = movie.getId();
        HTTPUtils.getVolley(Constant.Url.MOVIE_INFO + "?id=" + id, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(String response) {
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(response);
                    String msg = jsonObject.getString("message");
                    if ("success".equals(msg)) {
                        org.json.JSONObject jsonData = jsonObject.getJSONObject("data");
                        Movie object = JsonUtil.getObject(jsonData.toString(), Movie.class);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * A pull from the start reloads page 1, clearing movieList, musicList and DownloadUtilList
     * together so their indexes stay aligned. A pull from the end increments page and requests it,
     * for example from page 2 to "&page=3", and parseData appends the result. Other modes do
     * nothing.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
        switch (mDirection) {
            case PULL_FROM_START:
                page = 1;
                mImgLove.setImageResource(R.drawable.home_love);
                movieList.clear();
                musicList.clear();
                DownloadUtilList.clear();
                pagerAdapter.notifyDataSetChanged();
                initData("");
                break;
            case PULL_FROM_END:
                Movie movie = movieList.get(mPager.getCurrentItem());
                int id = movie.getId();
                page++;
                initData("&page=" + page);
                break;

            default:
                break;
        }

    }

    /**
     * Only onFling acts among the gesture callbacks. Returning false here leaves the press
     * unconsumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Turns a fling into a page step. Both offsets must exceed 30 px. A rightward fling asks
     * PaddlingCotrol for the previous page (0) and a leftward one for the next page (1), passing
     * the angle from the horizontal. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 手指按下的坐标x
        float x1 = e1.getX();
        // 手指按下的坐标y
        float y1 = e1.getY();
        // 手指抬起的坐标x
        float x2 = e2.getX();
        // 手指抬起的坐标y
        float y2 = e2.getY();
        // 坐标差值
        float xAbs = Math.abs(x2 - x1);
        float yAbs = Math.abs(y2 - y1);
        double z = Math.sqrt(xAbs * xAbs + yAbs * yAbs);
        // z is the straight-line distance, and asin(yAbs / z) gives the angle in degrees. For dx
        // 100 and dy 50, z ≈ 111.8, and asin(0.447) ≈ 26.57 rounds to 27.
        int jiaodu = Math.round((float) (Math.asin(yAbs / z) / Math.PI * 180));// 角度

        // 判断手势方向
        if (x2 > x1 && xAbs > 30 && yAbs > 30) {
            PaddlingCotrol(0, jiaodu);
        }
        if (x1 > x2 && xAbs > 30 && yAbs > 30) {
            PaddlingCotrol(1, jiaodu);
        }
        return false;
    }

    /**
     * Moves one page in the given direction and stays put at either end. The move only happens for
     * angles under 60 degrees, so a steep fling such as 70 changes nothing. At index 4 of 10, with
     * direction 1 and angle 27, the pager goes to 5.
     */
    public void PaddlingCotrol(int direction, int angle) {
        // 滚动viewpage
        int currentItem = mPager.getCurrentItem();
        int size = movieList.size();
        if (currentItem >= 0 && currentItem <= size - 1) {
            if (direction == 1) {
                if (currentItem < size - 1) {
                    currentItem++;
                } else {
                    Movie movie = movieList.get(mPager.getCurrentItem());
                    int id = movie.getId();
                    return;
                }
            }
            if (direction == 0) {
                if (currentItem > 0) {
                    currentItem--;
                } else {
                    Movie movie = movieList.get(mPager.getCurrentItem());
                    int id = movie.getId();
                    return;
                }
            }

        } else {
            Movie movie = movieList.get(mPager.getCurrentItem());
            int id = movie.getId();
        }
        if (angle < 60) {
            mPager.setCurrentItem(currentItem);
        }
    }

    /**
     * Builds the share picture off screen as a screen-sized white vertical layout. It contains a
     * header with volume, date and invite code; the poster copied from the on-screen page's
     * drawing cache; a static progress row; the track name; and a row with a code image beside the
     * three-line summary and source name. The text comes from movie poision but the poster comes
     * from mCurrentView, so they match only when poision is the page on screen. The result is also
     * kept in mCreateBitmap.
     */
    public Bitmap getShareBitmap(int poision) {
        Movie movie = movieList.get(poision);
        String volTime;
        if (movie.getFaburiqi2() == null) {
            volTime = "";
        } else {
            volTime = movie.getFaburiqi2();
        }

        String name = movie.getName();
        String content = movie.getContent();

        String mMusincName = "";
        // A missing mp3 or storage object makes this chain throw, and the catch leaves the name as
        // "".
        try {
            mMusincName = movie.getMp3().getJSONObject("storage").getString("filename");
        } catch (Exception e) {

        }

        ImageView imgPosterPosion = (ImageView) mCurrentView.findViewById(R.id.imgPoster);
        imgPosterPosion.setDrawingCacheEnabled(true);
        imgPosterPosion.buildDrawingCache();

        Bitmap drawingCache = imgPosterPosion.getDrawingCache();

        // root;
        LinearLayout RootLayout = new LinearLayout(getActivity());
        RootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        RootLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WindowUtil.getScreenWidth(getActivity()),
                WindowUtil.getScreenHeight(getActivity()));
        RootLayout.setLayoutParams(params);
        // topLayout;
        RelativeLayout topLayout = new RelativeLayout(getActivity());
        topLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams toplayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        toplayoutParam.topMargin = DensityUtils.dp2px(getActivity(), 5);
        // case1-1
        TextView tvTopNum = new TextView(getActivity());
        tvTopNum.setBackgroundColor(Color.parseColor("#ffffff"));
        // The fixed ids let the date view be placed RIGHT_OF the volume view inside the
        // RelativeLayout.
        tvTopNum.setId(10000000);
        tvTopNum.setText("VOL." + movie.getNumber());
        tvTopNum.setTextColor(Color.parseColor("#969696"));
        RelativeLayout.LayoutParams tvTopNumlayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tvTopNumlayoutParam.leftMargin = DensityUtils.dp2px(getActivity(), 10);
        tvTopNumlayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tvTopNumlayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // case1-2;
        TextView tvTopTime = new TextView(getActivity());
        tvTopTime.setBackgroundColor(Color.parseColor("#ffffff"));
        tvTopTime.setId(10000001);
        tvTopTime.setText(volTime);
        tvTopTime.setTextColor(Color.parseColor("#969696"));
        RelativeLayout.LayoutParams tvTopTimelayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tvTopTimelayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tvTopTimelayoutParam.addRule(RelativeLayout.RIGHT_OF, tvTopNum.getId());
        tvTopTimelayoutParam.leftMargin = DensityUtils.dp2px(getActivity(), 17);
        // case1-3
        TextView tvTopRequstCode = new TextView(getActivity());
        tvTopRequstCode.setBackgroundColor(Color.parseColor("#ffffff"));
        if (MyApplication.getUserInfo() != null) {
            tvTopRequstCode.setText(MyApplication.getUserInfo().getUser_no());
        }
        tvTopRequstCode.setTextColor(Color.parseColor("#ffB0B0B0"));
        RelativeLayout.LayoutParams tvTopRequstCodelayoutParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTopRequstCodelayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tvTopRequstCodelayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tvTopRequstCodelayoutParam.rightMargin = DensityUtils.dp2px(getActivity(), 17);
        // 对子元素进行布局
        topLayout.addView(tvTopNum, tvTopNumlayoutParam);
        topLayout.addView(tvTopTime, tvTopTimelayoutParam);
        topLayout.addView(tvTopRequstCode, tvTopRequstCodelayoutParam);
        RootLayout.addView(topLayout, toplayoutParam);

        // imagePoster;
        ImageView imagPoster = new ImageView(getActivity());
        imagPoster.setImageBitmap(drawingCache);
        imagPoster.setBackgroundColor(Color.parseColor("#ffffff"));
        imagPoster.setAdjustViewBounds(true);
        imagPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Zero height with weight 1 lets the poster fill whatever height the other rows leave.
        LinearLayout.LayoutParams imagPosterlayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        imagPosterlayoutParam.weight = 1;
        imagPosterlayoutParam.topMargin = DensityUtils.dp2px(getActivity(), 5);
        imagPosterlayoutParam.bottomMargin = DensityUtils.dp2px(getActivity(), 5);
        imagPosterlayoutParam.leftMargin = DensityUtils.dp2px(getActivity(), 10);
        imagPosterlayoutParam.rightMargin = DensityUtils.dp2px(getActivity(), 10);
        RootLayout.addView(imagPoster, imagPosterlayoutParam);

        // musicLayout;
        LinearLayout musicLayout = new LinearLayout(getActivity());
        musicLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        musicLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams musiclayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // case2-1;
        ImageView imagPlay = new ImageView(getActivity());
        imagPlay.setBackgroundColor(Color.parseColor("#ffffff"));
        imagPlay.setImageResource(R.drawable.ic_seekbar_pause);
        LinearLayout.LayoutParams imagPlaylayoutParam = new LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip),
                getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip));
        imagPlaylayoutParam.leftMargin = DensityUtils.dp2px(getActivity(), 15);
        imagPlaylayoutParam.gravity = Gravity.CENTER_VERTICAL;
        // case2-2;
        ImageView imagProsbar = new ImageView(getActivity());
        imagProsbar.setBackgroundColor(Color.parseColor("#ffffff"));
        imagProsbar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imagProsbar.setImageResource(R.drawable.prossbar_bg);
        LinearLayout.LayoutParams ProgresslayoutParam = new LayoutParams(0,
                getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip));
        ProgresslayoutParam.leftMargin = DensityUtils.dp2px(getActivity(), 7);
        ProgresslayoutParam.rightMargin = DensityUtils.dp2px(getActivity(), 15);
        ProgresslayoutParam.weight = 1;
        ProgresslayoutParam.gravity = Gravity.CENTER_VERTICAL;
        // 对布局进行布局
        musicLayout.addView(imagPlay, imagPlaylayoutParam);
        musicLayout.addView(imagProsbar, ProgresslayoutParam);
        RootLayout.addView(musicLayout, musiclayoutParam);
        // Tv_Music;
        TextView tvMusic = new TextView(getActivity());
        tvMusic.setText(mMusincName);
        tvMusic.setBackgroundColor(Color.parseColor("#ffffff"));
        tvMusic.setTextColor(Color.parseColor("#D4D2D5"));
        LinearLayout.LayoutParams tvMusiclayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tvMusiclayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        tvMusiclayoutParam.topMargin = DensityUtils.dp2px(getActivity(), 4);
        RootLayout.addView(tvMusic, tvMusiclayoutParam);

        // LayoutContent
        LinearLayout LayoutContent = new LinearLayout(getActivity());
        LayoutContent.setBackgroundColor(Color.parseColor("#ffffff"));
        LayoutContent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contentlayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentlayoutParam.bottomMargin = DensityUtils.dp2px(getActivity(), 4);
        // case3-1
        RelativeLayout rlimagCode = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams rlimagCodelayoutParam = new LayoutParams(DensityUtils.dp2px(getActivity(), 75),
                DensityUtils.dp2px(getActivity(), 75));
        rlimagCodelayoutParam.leftMargin = DensityUtils.dp2px(getActivity(), 5);
        ImageView imagCode = new ImageView(getActivity());
        imagCode.setBackgroundColor(Color.parseColor("#ffffff"));
        imagCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imagCode.setImageResource(R.drawable.qr_code);
        RelativeLayout.LayoutParams codelayoutParam = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 67), DensityUtils.dp2px(getActivity(), 67));
        codelayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rlimagCode.addView(imagCode, codelayoutParam);

        LayoutContent.addView(rlimagCode, rlimagCodelayoutParam);
        // case3-2
        RelativeLayout descriptLayout = new RelativeLayout(getActivity());
        descriptLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams descriptlayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        descriptlayoutParams.weight = 1;
        TextView tvSummary = new TextView(getActivity());
        tvSummary.setBackgroundColor(Color.parseColor("#ffffff"));
        tvSummary.setText(content != null ? content.replace("|", "\n") : "");
        tvSummary.setTextColor(Color.parseColor("#211F22"));
        tvSummary.setLines(3);
        tvSummary.setGravity(Gravity.LEFT);
        tvSummary.setEllipsize(TextUtils.TruncateAt.END);
        tvSummary.setLineSpacing(1.3f, 1.0f);
        RelativeLayout.LayoutParams tvSummarylayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tvSummarylayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        tvSummarylayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        tvSummarylayoutParams.leftMargin = DensityUtils.dp2px(getActivity(), 5);
        tvSummarylayoutParams.rightMargin = DensityUtils.dp2px(getActivity(), 5);
        tvSummarylayoutParams.topMargin = DensityUtils.dp2px(getActivity(), 5);

        descriptLayout.addView(tvSummary, tvSummarylayoutParams);

        // 此处是相对父容器设置的位置
        TextView tvSign = new TextView(getActivity());
        tvSign.setBackgroundColor(Color.parseColor("#ffffff"));
        tvSign.setText("from " + name);
        tvSign.setTextColor(Color.parseColor("#929093"));
        RelativeLayout.LayoutParams tvSignlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tvSignlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tvSignlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tvSignlayoutParams.rightMargin = DensityUtils.dp2px(getActivity(), 10);
        tvSignlayoutParams.bottomMargin = DensityUtils.dp2px(getActivity(), 7);
        descriptLayout.addView(tvSign, tvSignlayoutParams);

        LayoutContent.addView(descriptLayout, descriptlayoutParams);// 使用父容器的布局格式，来设置创建布局的尺寸
        // 对布局进行布局
        RootLayout.addView(LayoutContent, contentlayoutParam);

        int screenWidth = WindowUtil.getScreenWidth(getActivity());
        int screenHeight = WindowUtil.getScreenHeight(getActivity());
        // The layout is never attached to a window, so it is measured at exactly the screen width
        // and height and laid out by hand before drawing; otherwise its children would have no
        // size. The ARGB_8888 bitmap takes 4 bytes per pixel, so 1080 × 1920 needs about 8.3 MB.
        RootLayout.layout(0, 0, screenWidth, screenHeight);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
        int measureSpec1 = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.EXACTLY + screenHeight, View.MeasureSpec.EXACTLY);
        RootLayout.measure(measureSpec, measureSpec1);
        RootLayout.layout(0, 0, RootLayout.getMeasuredWidth(), RootLayout.getMeasuredHeight());

        mCreateBitmap = Bitmap.createBitmap(WindowUtil.getScreenWidth(getActivity()),
                WindowUtil.getScreenHeight(getActivity()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mCreateBitmap);
        RootLayout.draw(canvas);
        return mCreateBitmap;
    }


    /**
     * Shows a share dialog whose width comes from a dimension resource and which offers three
     * options. Each option dismisses the dialog first and refuses when no movies are loaded. Music
     * and picture sharing turn the share button off until onResume. The picture option saves the
     * rendered card to a fixed file on external storage and shares that path with the movie id;
     * the save option downloads the poster.
     */
    public void showShareDialogChoose() {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        View view = HomeFragment.this.getLayoutInflater(null).inflate(R.layout.layout_dialog_share, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int width = getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_200_dip);
        params.width = width;
        dialog.getWindow().setAttributes(params);

        RelativeLayout rlShareMusic = (RelativeLayout) view.findViewById(R.id.rl_share_music);
        RelativeLayout rlShareHome = (RelativeLayout) view.findViewById(R.id.rl_share_home);
        RelativeLayout rlShareSave = (RelativeLayout) view.findViewById(R.id.rl_share_save);

        rlShareMusic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toastor.showSingletonToast(getActivity(), "加载中...");
                if (movieList.isEmpty()) {
                    Toastor.showSingletonToast(getActivity(), "无法获取到电影数据");
                    return;
                } else {
                    mImgShare.setClickable(false);
                    Log.e(TAG, movieList.get(mPager.getCurrentItem()).getMp3().getJSONObject("storage").getString("url"));
                    ShareUtil.getInstance().shareMusic(getActivity().getApplicationContext(),
                            movieList.get(mPager.getCurrentItem()).getId() + "");
                }

            }
        });

        rlShareHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toastor.showSingletonToast(getActivity(), "加载中...");
                if (movieList.isEmpty()) {
                    Toastor.showSingletonToast(getActivity(), "无法获取到电影数据");
                    return;
                } else {
                    mImgShare.setClickable(false);
                    Bitmap shareBitmap = getShareBitmap(viewPageNum);
                    if (shareBitmap != null) {
                        String path = Environment.getExternalStorageDirectory() + "/movie_sreenshot.png";
                        ScreenShot.savePic(mCreateBitmap, path);
                        ShareUtil.getInstance().shareMoviePic(getActivity().getApplicationContext(),
                                movieList.get(mPager.getCurrentItem()).getId() + "", "" + path);
                    }

                }
            }
        });

        rlShareSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (movieList.isEmpty()) {
                    Toastor.showSingletonToast(getActivity(), "无法获取到电影数据");
                    return;
                } else {
                    String path = movieList.get(mPager.getCurrentItem()).getThumb().getString("url");
                    savePoster(path);
                }
            }
        });
        dialog.show();
    }

    /**
     * Downloads the image on a new thread with a 6000 ms connect timeout and accepts only HTTP
     * 200. The file goes into a folder under external storage, named from the current time through
     * StringUtil, and a media scan follows. Success posts what 1 to mHandler; any exception,
     * including a non-200 reply, posts what 0.
     */
    public void savePoster(final String path) {
        new Thread() {

            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(6 * 1000);
                    if (conn.getResponseCode() == 200) {// 返回200代表正确
                        InputStream inSream = null;
                        inSream = conn.getInputStream();
                        File appDir = new File(Environment.getExternalStorageDirectory(), "yiyi");
                        if (!appDir.exists()) {
                            appDir.mkdir();
                        }
                        String imgUrl = Environment.getExternalStorageDirectory() + "/yiyi/"
                                + StringUtil.LongInt2String(new java.util.Date().getTime()) + ".jpeg";
                        File file = new File(imgUrl);
                        readAsFile(inSream, file);
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(imgUrl))));
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);

                    } else {
                        throw new RuntimeException("请求url失败");
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Runs on the main thread so savePoster's worker thread can report by message. what 1 toasts
     * success, 0 toasts failure, and any other value does nothing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                Toastor.showSingletonToast(getActivity(), "保存成功！");
            } else if (msg.what == 0) {
                Toastor.showSingletonToast(getActivity(), "保存失败！");
            }
        }

        ;
    };

    /**
     * 读取InputStream对象写入到File文件中
     */
    public static void readAsFile(InputStream inSream, File file) throws Exception {
        // Copies the stream into the file in 1024-byte chunks until read returns -1, then closes
        // both streams. A 2500-byte image takes writes of 1024, 1024 and 452 bytes.
        FileOutputStream outStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inSream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inSream.close();
    }

    /**
     * Deletes the screenshot file written by the share-picture option, if it exists as a regular
     * file.
     */
    public void deleteFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/movie_sreenshot.png");
        if (file.isFile()) {
            file.delete();
        }
        file.exists();
    }

    /**
     * Fills the shared RemoteViews with the logo and the binder's current track name, wires the
     * three buttons, and posts it as notification 0, replacing the previous one. One Intent is
     * reused with a changed extra, but each getBroadcast call uses a different request code, so
     * three separate PendingIntents keep their own button id. With a shared code,
     * FLAG_UPDATE_CURRENT would leave every button with the last extra. mybinder must be set.
     */
    public void showButtonNotify() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        // 为了版本兼容 选择v4包下的NotificationCompat进行构造
        // 另外 RemoteViews仅支持以下几种布局：
        /**
         * FrameLayout, LinearLayout, RelativeLayout, GridLayout
         * <p>
         * 以及以下这些控件：
         * <p>
         * AnalogClock, Button, Chronometer, ImageButton, ImageView,
         * ProgressBar, TextView, ViewFlipper, ListView, GridView
         */

        mMRemoteViews.setImageViewResource(R.id.custom_song_icon, R.drawable.ic_logo);
        mMRemoteViews.setTextViewText(R.id.tv_music, mybinder.getCurrentMusicName());
        mMRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);

        Intent buttonIntent = new Intent(ACTION_BUTTON);

        /* 上一首按钮 */
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PREV_ID);
        // 这里加了广播，所及INTENT的必须用getBroadcast方法
        PendingIntent intent_prev = PendingIntent.getBroadcast(getActivity(), BUTTON_PREV_ID, buttonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mMRemoteViews.setOnClickPendingIntent(R.id.btn_custom_prev, intent_prev);

        /* 播放/暂停 按钮 */
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
        PendingIntent intent_paly = PendingIntent.getBroadcast(getActivity(), BUTTON_PALY_ID, buttonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mMRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

        /* 下一首 按钮 */
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_NEXT_ID);
        PendingIntent intent_next = PendingIntent.getBroadcast(getActivity(), BUTTON_NEXT_ID, buttonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mMRemoteViews.setOnClickPendingIntent(R.id.btn_custom_next, intent_next);

        mBuilder.setContent(mMRemoteViews).setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setTicker("音乐通知").setPriority(Notification.PRIORITY_DEFAULT)// 设置该通知优先级
                .setOngoing(true).setAutoCancel(true).setSmallIcon(R.drawable.ic_logo);
        Notification notify = mBuilder.build();
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        mMNotificationManager.notify(0, notify);
    }

    /**
     * Wraps an empty Intent as an activity PendingIntent with request code 1, passing flags
     * through unchanged.
     */
    public PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, new Intent(), flags);
        return pendingIntent;
    }

    /**
     * 创建广播接收器，在被通知栏点击时触发
     */
    public void initButtonReceiver() {
        // Registers for ACTION_BUTTON so notification buttons reach this fragment; onDestroyView
        // unregisters it.
        mBReceiver = new ButtonBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_BUTTON);
        getActivity().registerReceiver(mBReceiver, mIntentFilter);
    }

    /**
     * 按钮点击事件对应的BroadcastReceiver
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        /**
         * Play acts only while the track index is inside musicList. On the page the service is on
         * (isNormanl), it hands off to musicSwitch. Otherwise it alternates on count: even plays
         * or resumes and shows the panel, odd pauses or closes and hides it; count starts at 1, so
         * the first such tap pauses. Next advances the service, and previous steps back only when
         * the index is above 0; each marks the neighbouring page and clears isNormanl.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BUTTON)) {
                // 通过传递过来的ID判断按钮点击属性
                int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
                switch (buttonId) {
                    case BUTTON_PALY_ID:

                        if (mybinder.getMusicIndex() < musicList.size()) { // 列表显示当前播放音乐

                            if (!isNormanl) {// 下完之后，多个部分播放控制
                                if (count % 2 == 0) {
                                    mMRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.ic_music_pause);
                                    showButtonNotify();
                                    if (mybinder.getIsReady()) {
                                        mybinder.start();
                                    } else {
                                        mybinder.music_play(mybinder.getMusicIndex());
                                    }

                                    showMusicView();
                                } else {
                                    // 设置播放和暂停UI图片样式的变化
                                    mMRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.ic_music_play);
                                    showButtonNotify();
                                    if (mybinder.getIsReady()) {
                                        if (mybinder.isplay()) {
                                            mybinder.pause();
                                        }
                                    } else {
                                        mybinder.close();
                                        Log.e("方向", "关闭");
                                    }
                                    closeMusicView();

                                }
                                count++;
                            } else {
                                musicSwitch();
                            }

                        }

                        break;
                    case BUTTON_NEXT_ID:
                        mybinder.nextMusic();
                        mMRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.ic_music_pause);
                        showButtonNotify();
                        mybinder.setIsDisplay(viewPageNum + 1, true);
                        if (viewPageNum != mybinder.getMusicIndex()) {
                            closeMusicView();
                        } else {
                            showMusicView();
                        }
                        isNormanl = false;
                        break;
                    case BUTTON_PREV_ID:
                        if (mybinder.getMusicIndex() > 0) {
                            mybinder.upMusic();
                            mMRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.ic_music_pause);
                            showButtonNotify();
                            mybinder.setIsDisplay(viewPageNum - 1, true);
                            if (viewPageNum != mybinder.getMusicIndex()) {
                                closeMusicView();
                            } else {
                                showMusicView();
                            }
                            isNormanl = false;
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Set once the user accepts playing over mobile data, and not reset afterwards.
     */
    private boolean isPlayMusicByFlow = false;

    /**
     * Asks before playing over mobile data. Confirm sets isPlayMusicByFlow and toggles playback;
     * cancel only closes the dialog.
     */
    private Dialog showPlayMusicWarnDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        View videoDialog = getActivity().getLayoutInflater().inflate(R.layout.layout_music_toast, null);
        dialog.setContentView(videoDialog);
        videoDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isPlayMusicByFlow = true;
                musicSwitch();
            }
        });
        videoDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
        lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_230_dip);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /**
     * Uses GONE, which removes the panel from the layout, and only when the panel is currently
     * shown.
     */
    public void closeMusicView() {
        if (mRlMusic.isShown()) {
            mRlMusic.setVisibility(View.GONE);
            musicPlayResourse();
        }
    }

    /**
     * Shows the panel with the pause icon and restarts the progress loop, which reads from the
     * binder.
     */
    public void showMusicView() {
        mRlMusic.setVisibility(View.VISIBLE);
        mImgPlay.setImageResource(R.drawable.ic_music_pause);
        reFresh();
    }

    /**
     * 音乐服务关闭兵刷新UI
     */
    public class musicBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles the "music" broadcast registered in onCreateView. It hides the panel with the up
         * animation, closes playback through the binder, and unbinds if still bound, clearing
         * mIsBound so onDestroy does not unbind a second time.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mRlMusic.isShown()) {
                Animation anim4 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_up);
                mRlMusic.setVisibility(View.INVISIBLE);
                mRlMusic.startAnimation(anim4);
            }

            if (mybinder != null) {
                mybinder.allClose();
                Log.e("通知", "音乐服务关闭");
            }
            if (mIsBound) {
                getActivity().unbindService(conn);
                mIsBound = false;
            }

        }
    }

    /**
     * Records the expected file size, treating zero or a negative value as 0.
     */
    @Override
    public void downloadStart(int fileSize) {
        if (fileSize > 0) {
            musicMaxLenth = fileSize;
        } else {
            musicMaxLenth = 0;
        }
    }

    int musicMaxLenth;

    @Override
    public void downloadProgress(int downloadedSize) {
        // Sets the downloading tag only for a strictly partial size, such as 500 of 1000. When the
        // size was recorded as 0, no progress call changes the tag.
        if (downloadedSize > 0 && downloadedSize < musicMaxLenth) {
            mMusicLoad.setTag(2);
        }

    }

    /**
     * Stops the spinner and marks the file as present with tag 3, so the next tap deletes it.
     */
    @Override
    public void downloadEnd() {
        mAnimLoad.cancel();
        mMusicLoad.setImageResource(R.drawable.music_load_deletd);
        mMusicLoad.setTag(3);
    }

    @Override
    public void downPause() {

    }

    /**
     * Holds one DownloadUtil per musicList entry, in the same order; loadMusic looks them up by
     * viewPageNum.
     */
    ArrayList<DownloadUtil> DownloadUtilList = new ArrayList<DownloadUtil>();
    public String mMusicFileName = "";
    public String mMusicUrl = "";
    /**
     * Gate for the daily timer task, which posts a reload only while this is true.
     */
    boolean isFirstCome = false;
    /**
     * True when the selected page is the one the service is on. onPageSelected sets it, and the
     * next and previous buttons clear it.
     */
    boolean isNormanl = true;
    /**
     * Its parity decides play or pause for the notification play button while isNormanl is false.
     */
    public int count = 1;
}
