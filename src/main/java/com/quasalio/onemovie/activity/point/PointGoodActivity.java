/*
 * Shows one good received as the "key_point_good" extra: its name as title and heading, its
 * pictures in a FlashView carousel, its integral cost and its HTML summary as plain text. Tapping
 * a picture opens SpaceImageDetailActivity with that image's URL and the carousel's screen
 * position and size. The exchange button checks the cost against the cached balance and the stock.
 * It then forwards the good to PointOrderAddressActivity and closes this screen.
 */
package com.quasalio.onemovie.activity.point;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.gc.flashview.FlashView;
import com.gc.flashview.listener.FlashViewListener;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;
import com.quasalio.onemovie.activity.SpaceImageDetailActivity;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.Picture;
import com.quasalio.onemovie.bean.PointGood;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

/*
* 礼物详情
* */
public class PointGoodActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle;

    private TextView mTvGoodName;

    private FlashView flashView;

    private TextView mTvIntegral;

    private TextView mTvDescription;

    /**
     * Set in initData from the intent extra; check and the exchange button read it.
     */
    private PointGood pointGood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SlidingLayout(this);
        setContentView(R.layout.activity_point_good);

        // initView runs first because initData fills in the views it finds.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        flashView.startPause();
    }

    private void initView() {

        mTvTitle = (TextView) findViewById(R.id.tvTitle);

        findViewById(R.id.rlBack).setOnClickListener(this);

        mTvGoodName = (TextView) findViewById(R.id.tv_point_good_name);

        flashView = (FlashView) findViewById(R.id.flash_view);
        flashView.setEffect(2);

        mTvIntegral = (TextView) findViewById(R.id.tv_point_good_integral);

        mTvDescription = (TextView) findViewById(R.id.tv_point_good_descrption);

        findViewById(R.id.btn_exchange).setOnClickListener(this);
    }

    private void initData() {

        Intent intent = getIntent();

        // Without the extra, nothing is filled in and pointGood stays null.
        if (intent.hasExtra("key_point_good")) {

            pointGood = (PointGood) intent.getSerializableExtra("key_point_good");

            // 标题、商品名称
            String mStrTitle = pointGood.getName();
            mTvTitle.setText(mStrTitle);
            mTvGoodName.setText(mStrTitle);

            // 图片轮播
            List<Picture> pictures = pointGood.getPictures();
            // URLs keep the picture order, so the position passed to the page click listener
            // indexes this list.
            final List<String> mImageUrls = new ArrayList<String>();
            for (int i = 0; i < pictures.size(); i++) {
                mImageUrls.add(pictures.get(i).getUrl());
            }
            flashView.setImageUris(mImageUrls);

            flashView.setOnPageClickListener(new FlashViewListener() {
                @Override
                public void onClick(int position) {

                    flashView.pauseUpdate();

                    String imgUrl = mImageUrls.get(position);
                    Intent intent = new Intent(PointGoodActivity.this, SpaceImageDetailActivity.class);
                    // The carousel's on-screen x and y, width and height go with the URL to the
                    // detail screen.
                    int[] location = new int[2];
                    flashView.getLocationOnScreen(location);
                    intent.putExtra("imgUrl", imgUrl + "");
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("width", flashView.getWidth());
                    intent.putExtra("height", flashView.getHeight());
                    startActivity(intent);
                }
            });


            // 兑换积分
            int integral = pointGood.getIntegral();
            mTvIntegral.setText(integral + "");

            // 描述
            String description = pointGood.getSummary();
            // fromHtml parses the summary markup and toString drops its styling, leaving plain
            // text.
            Spanned spanned = Html.fromHtml(description);
            mTvDescription.setText(spanned.toString());

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:// 返回
                finish();
                break;
            case R.id.btn_exchange:// 兑换礼物
                if (check()) {
                    Intent intent = new Intent(this, PointOrderAddressActivity.class);
                    intent.putExtra("key_point_good", pointGood);
                    startActivity(intent);
                    // finish removes this screen, so leaving the address screen goes back to the
                    // one below instead of to this detail page.
                    finish();
                }
                break;
        }
    }

    /**
     * 检查积分是否够用，库存是否充足
     *
     * @return
     */
    private boolean check() {
        // Cost is checked against the cached balance before stock. Cost 500 with balance 300 gets
        // the points toast even if stock is 0. Cost 500 with balance 500 and stock 1 passes, since
        // only a cost above the balance fails.
        boolean flag = false;
        if (pointGood.getIntegral() > MyApplication.getUserInfo().getIntegral()) {
            // 积分不足
            Toastor.showSingletonToast(getApplicationContext(), "积分不足，不能兑换！");
        } else if (pointGood.getStock() <= 0) {
            // 库存不足
            Toastor.showSingletonToast(getApplicationContext(), "库存不足，不能兑换！");
        } else {
            flag = true;
        }
        return flag;
    }

}
