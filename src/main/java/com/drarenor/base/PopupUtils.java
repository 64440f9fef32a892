/*
 * Creates and shows focusable PopupWindows that close on an outside touch, either from a given
 * view or from an inflated layout. The first form also keeps a caller-supplied background layout
 * in step with the popup: it shows the layout shortly after opening and hides it on dismiss. Both
 * return the window so the caller can dismiss it.
 */
package com.drarenor.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.example.lib_yuchen.R;

/**
 * 弹出框封装类
 *
 */
public class PopupUtils {

    /**
     * 点击任意弹框消失
     */
    public static PopupWindow showPopup(Activity context, View parent, View contentView, int width, int height, final RelativeLayout popBackGround) {
        PopupWindow popuWindow = new PopupWindow(contentView, width, height);
        // A background drawable is set so that outside touches dismiss the window; this ARGB value
        // has alpha 0, so it draws nothing.
        ColorDrawable cd = new ColorDrawable(0xffffff);
        popuWindow.setBackgroundDrawable(cd);
        popuWindow.setAnimationStyle(R.style.PopupAnimation);
        popuWindow.setFocusable(true);
        popuWindow.setOutsideTouchable(true);
        // Any view in the window supplies the token; parent's own parent must be a View, or the
        // cast throws ClassCastException.
        popuWindow.showAtLocation((View)parent.getParent(), Gravity.CENTER, 0, 0);
        // The background layout becomes visible 200 ms after the show call, posted to its own
        // message queue.
        popBackGround.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 popBackGround.setVisibility(View.VISIBLE);
			}
		}, 200);
        popuWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
			    popBackGround.setVisibility(View.INVISIBLE);
			}
		});
        return popuWindow;
    }

    /**
     * @param context      上下文
     * @param parent       其父控件用于定位 popup
     * @param viewRes      布局文件
     * @param width        popup 宽度(单位：pix)
     * @param height       popup 高度(单位：pix)
     * @param style        popup 动画
     * @param gravity      popup 位置
     */

    public static PopupWindow showPopup(Activity context, View parent, int viewRes, int width, int height, int style, int gravity) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout's own root size attributes are ignored; the width and
        // height arguments set the size.
        View contentView = inflater.inflate(viewRes, null);
        PopupWindow popuWindow = new PopupWindow(contentView, width, height);
        ColorDrawable cd = new ColorDrawable(0xffffff);
        popuWindow.setBackgroundDrawable(cd);
        popuWindow.setAnimationStyle(style);
        popuWindow.setFocusable(true);
        popuWindow.setOutsideTouchable(true);
        popuWindow.showAtLocation((View)parent.getParent(), gravity, 0, 0);
        return popuWindow;
    }

}
