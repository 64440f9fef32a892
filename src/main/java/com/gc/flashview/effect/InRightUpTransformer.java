/*
 * Used as a ViewPager page transformer that fades pages as they leave the centre, with vertical
 * slides opposite to the down variant: a page to the left moves down, a page to the right moves
 * up.
 */
package com.gc.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

public class InRightUpTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageHeight = view.getHeight();
        if (position < -1) {
            view.setAlpha(1);
            view.setTranslationY(0);
        } else if (position <= 0) {
            // At position -0.5, the page sits half its height below its slot at half opacity.
            view.setTranslationY(pageHeight * -position);
            view.setAlpha(1 + position);
        } else if (position <= 1) {
            view.setTranslationY(view.getHeight() * -position);
            view.setAlpha(1 - position);
        } else {
            view.setTranslationY(0);
            view.setAlpha(1);
        }
    }
}
