/*
 * Scales each ViewPager page's poster image by its distance from the centre position: full size at
 * the centre, down to 0.8 at one page away or farther.
 */
package com.quasalio.onemovie.utils;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quasalio.onemovie.R;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    public static final float MAX_SCALE = 1f;
    public static final float MIN_SCALE = 0.8f;


    @Override
    public void transformPage(View page, float v) {
        ImageView imgPoster = (ImageView) page.findViewById(R.id.imgPoster);

        if (v < -1) {
            v = -1;
        } else if (v > 1) {
            v = 1;
        }

        // Distance is folded into a closeness from 0 to 1: v = -0.5 gives 0.5, so scale = 0.8 +
        // 0.5 * 0.2 = 0.9.
        float tempScale = v < 0 ? 1 + v : 1 - v;

        float slope = (MAX_SCALE - MIN_SCALE) / 1; //一次函数的斜率

        float scaleValue = MIN_SCALE + tempScale * slope; //y = MIN_SCALE + slope * x

        imgPoster.setScaleX(scaleValue);

        imgPoster.setScaleY(scaleValue);
    }



}
