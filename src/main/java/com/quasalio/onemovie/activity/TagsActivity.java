/*
 * Lets the user pick up to five profile tags: it loads the current tags, shows them as removable
 * chips in a flow layout, and adds more from typed text or from taps on suggestions in five
 * server-supplied category pages. The working set lives in mTagsArray, which every add and remove
 * replaces with a new array before the chips are updated. The starting value comes from
 * MyApplication.mTags when set, else the user's tag string. On pause and on either header button
 * the array is joined with commas into MyApplication.mTags, and the hardware back key also writes
 * it into the user info. Suggestion pages appear only after the GET_TAGS response fills tagList
 * and the adapter is set.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Tags;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.FlowLayout;
import com.quasalio.onemovie.view.IndicatorView2;
import com.quasalio.onemovie.view.SlidingLayout;
import com.quasalio.onemovie.view.WrapContentHeightViewPager;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagsActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView svViewpager;

    private WrapContentHeightViewPager viewPager;

    private IndicatorView2 indicatorView2;

    private FlowLayout mFlowLayout;

    /**
     * Comma-joined form of the tags; parsed on start and rebuilt from mTagsArray just before each
     * save, so between those points it can differ from the chips shown.
     */
    private String mTags = "";

    /**
     * Working tag list shown as chips; add and remove replace it with an array one longer or one
     * shorter, and its length is what the five-tag limit checks.
     */
    private String[] mTagsArray = new String[0];

    private EditText etNewTag;

    /**
     * Comma-separated suggestion strings from the server, added in the order movie, director,
     * actor, element, hot, so index i is pager page i and matches the tab indices in onClick.
     */
    private List<String> tagList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);
        new SlidingLayout(this);

        initView();

        initData();
    }

    private void initData() {
        // When neither source exists the array stays empty and only the input listener and the
        // request are set up.
        if (MyApplication.getUserInfo() != null || MyApplication.mTags != null) {
            // The saved MyApplication.mTags (the tags being edited, set by EditUserActivity and on
            // leaving this screen) is used whenever it is set, even when empty. Otherwise the
            // user's tag string is the source.
            if (MyApplication.mTags != null){
                mTags = MyApplication.mTags;
            }else {
                mTags = MyApplication.getUserInfo().getTag();
            }
            // 处理tags中含有“，”的情况
            mTags = mTags.replace("，", ",");
            // A blank string is not split, because splitting an empty string yields one empty
            // element, which would show as an empty chip.
            if (!mTags.trim().equals("")) {
                // Example: "a，b" has already become "a,b" and splits to ["a","b"]; Java drops
                // trailing empty pieces, so "a,b," gives the same two tags.
                mTagsArray = mTags.split("\\,");
                displayTags(mTagsArray);
            } else {
                mTagsArray = new String[0];
            }
        }
        // 给输入框添加监听事件
        etNewTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only when a KeyEvent with the Enter key code is delivered; editor actions
                // that arrive with a null event do nothing here.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String etTagStr = etNewTag.getText().toString().trim();
                    if (!StringUtil.isEmpty(etTagStr)) {
                        // The limit counts existing tags: with four stored, one more is accepted,
                        // giving five.
                        if (mTagsArray.length < 5) {
                            // 还需要判断是否含有","、"，"
                            if (etTagStr.contains(",") || etTagStr.contains("，")) {
                                Toastor.showSingletonToast(getApplicationContext(), "自定义标签不能含'，'！");
                            } else {
                                if (containsStr(etTagStr)) {
                                    Toastor.showSingletonToast(getApplicationContext(), "该标签已经存在！");
                                } else {
                                    // Appends by copying into an array one longer, e.g. ["a","b"]
                                    // becomes ["a","b","c"], then redraws every chip from the new
                                    // array.
                                    String[] ary = new String[mTagsArray.length + 1];
                                    System.arraycopy(mTagsArray, 0, ary, 0, mTagsArray.length);
                                    ary[ary.length - 1] = etTagStr;
                                    mTagsArray = ary;

                                    displayTags(mTagsArray);
                                }
                            }
                        } else {
                            Toastor.showSingletonToast(getApplicationContext(), "最多添加5个标签！");
                        }
                        // The input is cleared after a comma, duplicate or limit rejection as well
                        // as after a successful add, but not when the text is empty.
                        etNewTag.setText("");
                    } else {
                        Toastor.showSingletonToast(getApplicationContext(), "自定义标签不能为空！");
                    }
                }

                // Returning false leaves the key event to the EditText's default handling.
                return false;
            }
        });

        // 标签
        String requestUrl = Constant.Url.GET_TAGS;
        VolleyListener volleyListener = new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("message");
                    // Only a message exactly equal to "success" fills the pages; any other message
                    // leaves tagList empty and the pager blank, with no toast.
                    if (!StringUtil.isEmpty(msg) && msg.equals("success")) {
                        String data = jsonObject.getString("data");
                        Tags tags = JsonUtil.getObject(data, Tags.class);
                        Log.e("000000", tags.getHot());
                        // This add order fixes which category each pager page and each tab shows.
                        tagList.add(tags.getMovie());
                        tagList.add(tags.getDirector());
                        tagList.add(tags.getActor());
                        tagList.add(tags.getElement());
                        tagList.add(tags.getHot());

                        // The adapter is set only after tagList is filled, so getCount already
                        // reports every category when the pager first asks.
                        viewPager.setAdapter(new MyPagerAdapter());
                    }
                } catch (JSONException e) {
                    Toastor.showSingletonToast(getApplicationContext(), "获取服务器数据失败~");
                }
            }
        };

        // The request is asynchronous; the listener runs later, so suggestion pages can appear
        // after the saved tags are already drawn.
        HTTPUtils.getVolley(requestUrl, volleyListener);
    }

    private void displayTags(String[] tagsArray) {
        // 清空已显示的标签，再重新添加
        mFlowLayout.removeAllViews();

        // Each tag becomes a RelativeLayout holding a label and a close icon to its right; the
        // chip's index in mTagsArray is not kept, so removal later finds the tag by its text.
        for (int i = 0; i < tagsArray.length; i++) {
            final RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
            final TextView textView = new TextView(getApplicationContext());
            final ImageView imgClose = new ImageView(getApplicationContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 8;
            lp.bottomMargin = 8;

            RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Every label gets the same fixed id; RIGHT_OF resolves among the children of one
            // RelativeLayout, so the repeat across chips does not mix them up.
            textView.setId(0x1111);
            textView.setLayoutParams(lp);
            textView.setPadding(10, 5, 5, 5);
            textView.setTextSize(16);
            textView.setTextColor(Color.WHITE);
            textView.setText("" + tagsArray[i]);

            lpImg.addRule(RelativeLayout.RIGHT_OF, 0x1111);
            imgClose.setImageResource(R.drawable.selector_tag);
            imgClose.setPadding(10, 10, 10, 10);
            imgClose.setLayoutParams(lpImg);
            imgClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 获取关闭所在的RelativeLayout，并将此view从容器中移除
                    ViewParent rlView = imgClose.getParent();
                    // The close icon's parent is the chip's RelativeLayout, so this removes the
                    // whole chip without redrawing the others.
                    mFlowLayout.removeView((View) rlView);

                    // 从mTagsArray中移除该标签
                    String tag = textView.getText().toString().trim();
                    // Removal matches on trimmed text and copies the parts before and after index
                    // i into an array one shorter: removing "b" from ["a","b","c"] at i=1 copies
                    // ["a"], then one element from index 2, giving ["a","c"].
                    for (int i = 0; i < mTagsArray.length; i++) {
                        if (tag.equals(mTagsArray[i].trim())) {
                            mTagsArray[i] = "";
                            String[] ary = new String[mTagsArray.length - 1];
                            System.arraycopy(mTagsArray, 0, ary, 0, i);
                            System.arraycopy(mTagsArray, i + 1, ary, i, mTagsArray.length - i - 1);
                            mTagsArray = ary;
                        }
                    }

                    Log.e("mTags=now=content=delete", mTags);
                }
            });
            relativeLayout.setBackgroundResource(R.drawable.rounded_corners_blue);
            relativeLayout.setLayoutParams(lp);
            relativeLayout.addView(textView);
            relativeLayout.addView(imgClose);
            mFlowLayout.addView(relativeLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back saves into the user info object; finishing then triggers onPause, which
        // stores the same joined string in MyApplication.mTags too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回时将添加的标签拼接起来
            mTags = "";
            // Joins with a comma after every element but the last, e.g. ["a","b"] gives "a,b"; an
            // empty array leaves the empty string.
            if (mTagsArray.length != 0){
                for (int i = 0; i < mTagsArray.length; i++) {
                    if (i != mTagsArray.length -1){
                        mTags = mTags + mTagsArray[i] + ",";
                    }else{
                        mTags = mTags + mTagsArray[i];
                    }
                }
            }

            if (MyApplication.getUserInfo() != null) {
                MyApplication.getUserInfo().setTag(mTags);
            }
            finish();
        }
        // Super is still called after finish, so the default back handling runs as well.
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        svViewpager = (ScrollView) findViewById(R.id.svViewPager);
        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.rlComplete).setOnClickListener(this);

        indicatorView2 = (IndicatorView2) findViewById(R.id.indicatorView2);
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPagerTags);
        mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);

        etNewTag = (EditText) findViewById(R.id.etNewTag);

        findViewById(R.id.tvMovie).setOnClickListener(this);
        findViewById(R.id.tvDirector).setOnClickListener(this);
        findViewById(R.id.tvActor).setOnClickListener(this);
        findViewById(R.id.tvElement).setOnClickListener(this);
        findViewById(R.id.tvHot).setOnClickListener(this);

        // Selecting a page, by swipe or by tab, moves the indicator and posts message 2 so the
        // outer ScrollView returns to the top.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                indicatorView2.MoveTo(position);
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Starts on the first category, matching tab index 0.
        indicatorView2.MoveTo(0);
        viewPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tags, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both header buttons run the same join and store only into MyApplication.mTags,
            // unlike hardware back, which also sets the user info tag.
            case R.id.rlBack:
                mTags = "";
                if (mTagsArray.length != 0){
                    for (int i = 0; i < mTagsArray.length; i++) {
                        if (i != mTagsArray.length -1){
                            mTags = mTags + mTagsArray[i] + ",";
                        }else{
                            mTags = mTags + mTagsArray[i];
                        }
                    }
                }

                MyApplication.mTags = mTags;
                finish();
                break;
            case R.id.rlComplete:
                mTags = "";
                if (mTagsArray.length != 0){
                    for (int i = 0; i < mTagsArray.length; i++) {
                        if (i != mTagsArray.length -1){
                            mTags = mTags + mTagsArray[i] + ",";
                        }else{
                            mTags = mTags + mTagsArray[i];
                        }
                    }
                }

                MyApplication.mTags = mTags;

                finish();
                break;

            // Tabs 0 to 4 follow the order in which tagList was filled, keeping indicator and page
            // in step.
            case R.id.tvMovie:
                indicatorView2.MoveTo(0);
                viewPager.setCurrentItem(0);
                break;

            case R.id.tvDirector:
                indicatorView2.MoveTo(1);
                viewPager.setCurrentItem(1);
                break;

            case R.id.tvActor:
                indicatorView2.MoveTo(2);
                viewPager.setCurrentItem(2);
                break;

            case R.id.tvElement:
                indicatorView2.MoveTo(3);
                viewPager.setCurrentItem(3);
                break;

            case R.id.tvHot:
                indicatorView2.MoveTo(4);
                viewPager.setCurrentItem(4);
                break;

            default:
                break;
        }
    }

    /**
     * Exact, case-sensitive comparison against each stored tag after trimming it; the argument
     * itself is not trimmed here, so callers pass already trimmed text. Returns false for an empty
     * array.
     */
    public boolean containsStr(String str) {
        boolean bool = false;
        for (int i = 0; i < mTagsArray.length; i++) {
            if (str.equals(mTagsArray[i].trim())) {
                bool = true;
                return bool;
            }
        }

        return bool;
    }

    @Override
    protected void onPause() {
        // Runs whenever the screen leaves the foreground, including after finish, so
        // MyApplication.mTags holds the latest working set and initData prefers it on the next
        // open.
        super.onPause();
        // 将当前标签拼接后保存到MyApplication.mTags
        mTags = "";
        if (mTagsArray.length != 0){
            for (int i = 0; i < mTagsArray.length; i++) {
                if (i != mTagsArray.length -1){
                    mTags = mTags + mTagsArray[i] + ",";
                }else{
                    mTags = mTags + mTagsArray[i];
                }
            }
        }
        MyApplication.mTags = mTags;
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero before the response arrives; once the categories are added it is the number of
            // suggestion pages.
            return tagList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View pagerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.viewpageritem_tags, null);
            FlowLayout itemFlowLayout = (FlowLayout) pagerView.findViewById(R.id.flowLayout);

            // Each category string is normalised and split like the saved tags, giving one
            // tappable chip per piece; these chips have no close icon.
            final String[] tagsArray = tagList.get(position).replace("，", ",").split("\\,");
            for (int i = 0; i < tagsArray.length; i++) {
                final TextView textView = new TextView(getApplicationContext());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = 8;
                lp.bottomMargin = 8;
                textView.setLayoutParams(lp);
                textView.setPadding(10, 5, 10, 5);
                textView.setTextSize(16);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.rounded_corners_blue);
                textView.setText("" + tagsArray[i]);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a suggestion applies the same limit, duplicate check and append
                        // as typing, without the comma check, since the pieces come from a comma
                        // split.
                        if (mTagsArray.length < 5) {
                            String tag = textView.getText().toString().trim();
                            if (containsStr(tag)) {
                                Toastor.showSingletonToast(getApplicationContext(), "该标签已经存在！");
                            } else {
                                String[] ary = new String[mTagsArray.length + 1];
                                System.arraycopy(mTagsArray, 0, ary, 0, mTagsArray.length);
                                ary[ary.length - 1] = tag;
                                mTagsArray = ary;

                                // 其实不用每次在添加tag时重新显示所有的tag
                                displayTags(mTagsArray);
                            }
                        } else {
                            Toastor.showSingletonToast(getApplicationContext(), "最多添加5个标签！");
                        }
                    }
                });
                itemFlowLayout.addView(textView);
            }

            // The page goes into the viewPager field, which is the container the adapter serves,
            // and the same view is returned as the page key.
            viewPager.addView(pagerView);

            return pagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added in instantiateItem once the pager drops that page.
            viewPager.removeView((View) object);
        }

    }

    /**
     * Message 1 scrolls the outer ScrollView to the bottom and 2 to the top; page selection sends
     * 2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //使ScrollView滑到底部
                    svViewpager.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case 2:
                    //使ScrollView滑到顶部
                    svViewpager.fullScroll(ScrollView.FOCUS_UP);
                    break;
                default:
                    break;
            }

        }
    };
}
