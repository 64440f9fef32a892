/*
 * Used as a ViewPager page transformer that shrinks pages and spins them a full turn per page of
 * offset, through the NineOldAndroids ViewHelper. Pages more than one page away are not touched
 * and keep whatever scale and rotation they last received.
 */
package com.gc.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Pages within [-1, 1] shrink and rotate as they move away from the centre
        float scaleFactor = 0;
        if (position < -1) {
        } else if (position <= 0) {
            scaleFactor = 1 + position;
            ViewHelper.setScaleX(page, scaleFactor);
            ViewHelper.setScaleY(page, scaleFactor);
            // At position -0.25, the page is scaled to 0.75 and rotated -90 degrees; at -1 it
            // scales to zero.
            ViewHelper.setRotation(page, position*360);
        } else if (position <= 1) {
            scaleFactor = 1 - position;
            ViewHelper.setScaleX(page, scaleFactor);
            ViewHelper.setScaleY(page, scaleFactor);
            ViewHelper.setRotation(page, position*360);
        } else {
        }
    }
}
