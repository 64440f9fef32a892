/*
 * Shows the current user's profile tab: name, number, points, balance, gift count, avatar and a
 * profile-completeness banner, all read from MyApplication.getUserInfo() on every onResume. It
 * also hosts a three-page ViewPager whose position is mirrored by an IndicatorView, kept in step
 * both from swipes and from taps on the three tab labels. Taps on the profile, settings and points
 * rows open their activities behind a double-click guard. The root view is inflated once and
 * reused across view recreation.
 */
package com.quasalio.onemovie.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.emoji.view.EmojiTextView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.PersonalActivity;
import com.quasalio.onemovie.activity.RedPaperActivity;
import com.quasalio.onemovie.activity.SettingActivity;
import com.quasalio.onemovie.activity.point.PointActivity;
import com.quasalio.onemovie.adapter.MyFragmentPagerAdapter;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.view.IndicatorView;
import com.drarenor.base.UILUtils;

public class UserFragment extends BaseFragment implements View.OnClickListener{
    private View view;
    private ImageView mImgUserFace;
    private TextView mTvIntegral;//当前积分
    private TextView mTvAccount;
    private TextView mTvGift;
    private MyApplication mApplication;
    private TextView mTvUserno;
    private EmojiTextView mTvNickName;
    private TextView tvComplete;
    private RelativeLayout rlComplete;
    private IndicatorView indicatorView;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and mApplication are set only on the first call; later calls return the cached
        // view.
        if(view==null){
            initView(inflater, container);
            mApplication = (MyApplication) getActivity().getApplication();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made on other screens appear when returning.
        initData();
    }

    private void initData() {

        //设置完善图标提示
        UserInfo userInfo = MyApplication.getUserInfo();
        // With no user info nothing is updated and the views keep their previous values.
        if (userInfo != null){
            String completeStr = StringUtil.Int2String(userInfo.getPerfect());
            // The banner hides only at exactly 100; e.g. perfect 60 shows "资料完善度为 60%，完善可提升关注度哦~".
            if(completeStr.equals("100")){
                rlComplete.setVisibility(View.GONE);
            }else{
                rlComplete.setVisibility(View.VISIBLE);
                rlComplete.setBackgroundColor(Color.parseColor("#C9CACA"));
                tvComplete.setTextColor(Color.parseColor("#ffffff"));
                tvComplete.setText("资料完善度为 "+completeStr+"%，完善可提升关注度哦~");
            }
            if(userInfo != null){
                String nickName = userInfo.getNickname();
                String userNo = userInfo.getUser_no();
                String account = userInfo.getAccount();
                String giftCount = userInfo.getGift_count();
                int integral = userInfo.getIntegral();
                // Missing values are replaced before display: an empty nickname or number, "0.0"
                // for the balance and "0" for gifts.
                mTvNickName.setText("昵称："+(nickName!=null?nickName:""));
                mTvUserno.setText("一一号："+(userNo!=null?userNo:""));
                mTvIntegral.setText("当前积分："+ integral);
                mTvAccount.setText((account!=null?account:"0.0")+"元");
                mTvGift.setText((giftCount!=null?giftCount:"0")+"个");
                String faceUrl = userInfo.getAvatar_url();
                int roundPixels = getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
                // Size parameters are appended to the avatar URL; without a URL an empty string is
                // passed, and the corners are rounded by a radius from a dimension resource.
                UILUtils.displayRoundedImage(faceUrl!=null?faceUrl+"&width=150&height=150":"",mImgUserFace,R.drawable.bg_default_solid_face,roundPixels);
            }

        }

    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_user, container,false);

        mImgUserFace = (ImageView) view.findViewById(R.id.imgUserFace);
        mTvNickName = (EmojiTextView) view.findViewById(R.id.tvNickName);
        mTvUserno = (TextView) view.findViewById(R.id.tvUserNo);
        mTvIntegral = (TextView) view.findViewById(R.id.tv_integral);
        view.findViewById(R.id.rlUserInfo).setOnClickListener(this);
        view.findViewById(R.id.rlSetting).setOnClickListener(this); //设置
        mTvAccount = (TextView) view.findViewById(R.id.tvAccount);
        mTvGift = (TextView) view.findViewById(R.id.tvGift);

        view.findViewById(R.id.rl_point).setOnClickListener(this);
        rlComplete = (RelativeLayout) view.findViewById(R.id.rlComplete);
        tvComplete = (TextView) view.findViewById(R.id.tvComplete);
        indicatorView = (IndicatorView) view.findViewById(R.id.indicatorView1);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerUser);
        // ViewPager raises limits below 1 to 1, so one page on each side is still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));

        view.findViewById(R.id.tvPublish).setOnClickListener(this);
        view.findViewById(R.id.tvCollect).setOnClickListener(this);
        view.findViewById(R.id.tvVisitor).setOnClickListener(this);

        // Starts the indicator on the first page, matching the pager's initial item.
        indicatorView.MoveTo(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with swipes; taps on the tab labels move both in
                // onClick.
                indicatorView.MoveTo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view lets onCreateView return it to a new container.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
    }

    /**
     * Checks seven profile fields, each adding one to attributeCount and, if non-empty, one to
     * completeCount, so the result is (filled / 7) as a truncated percentage. E.g. 5 filled gives
     * 0.714... and returns "71". Returns "" when there is no user info.
     */
    public String calculateComplete() {
        float completeCount=0;//完善度
        float attributeCount = 0;//完善时总属性
        float divideResult=0;//计算完善结果
        String perfect;//完善度 数据格式化处理

        if(MyApplication.getUserInfo()==null){
            perfect  = "";

        }else{
            UserInfo userInfo = MyApplication.getUserInfo();
            if(StringUtil.isEmpty(userInfo.getBirthday().trim())){
                attributeCount++;
            }else{
                completeCount++;
                attributeCount++;
            }

            if(StringUtil.isEmpty(userInfo.getJob().trim())){
                attributeCount++;
            }else{
                completeCount++;
                attributeCount++;
            }

            if(StringUtil.isEmpty(userInfo.getCompany().trim())){
                attributeCount++;
            }else{
                completeCount++;
                attributeCount++;
            }

            if(StringUtil.isEmpty(userInfo.getConstellation().trim())){
                attributeCount++;
            }else{
                completeCount++;
                attributeCount++;
            }

            if(StringUtil.isEmpty(userInfo.getEmotional_state().trim())){
                attributeCount++;
            }else{
                completeCount++;
                attributeCount++;
            }

            if(StringUtil.isEmpty(userInfo.getSignature().trim())){
                attributeCount++;
            }else{
                completeCount++;
                attributeCount++;
            }

            if(StringUtil.isEmpty(userInfo.getTag())){
                attributeCount++;
            }else{
                completeCount++;
                attributeCount++;
            }

            //转为百分比整数，小数部分直接截断
            divideResult = completeCount/attributeCount;
            perfect = StringUtil.Int2String((int)(divideResult*100));
        }

        return perfect;
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored.
        if(!PreventDoubleClickUtil.isFastClick())
        {
            switch (v.getId()) {
                case R.id.rlSetting:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.id.rlUserInfo:
                    // Opens the profile only when user info exists, then sets the global flag
                    // MyApplication.isLocalUserData.
                    if (mApplication != null){
                        if(mApplication.getUserInfo()!=null){
                            startActivity(new Intent(getActivity(), PersonalActivity.class).putExtra("userId",MyApplication.getUserInfo().getId()+""));
                            MyApplication.isLocalUserData = true;
                        }
                    }
                    break;
                case R.id.rlMyAccount:
                    startActivity(new Intent(getActivity(), PersonalActivity.class).putExtra("userId","3"));
                    break;
                case R.id.rlRedPaper:
                    startActivity(new Intent(getActivity(), RedPaperActivity.class));
                    break;
                case R.id.rl_point:
                    // Start PointActivity
                    Intent pointIntent = new Intent(getActivity(), PointActivity.class);
                    startActivity(pointIntent);
                    break;
                case R.id.tvPublish:
                    // The tab labels move the indicator and the pager together; the pager's
                    // listener then calls MoveTo again with the same position.
                    indicatorView.MoveTo(0);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tvCollect:
                    indicatorView.MoveTo(1);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tvVisitor:
                    indicatorView.MoveTo(2);
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    }

}
