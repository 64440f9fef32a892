package com.quasalio.onemovie.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 类描述：软键盘相关工具类
 */
public class KeyBoardUtil {
    /**
     * 用来控制键盘的显示/隐藏/切换
     */
    private InputMethodManager mInputMethodManager;
    
    private  static Activity mActivity;
    /**
     * mActivity must be set before this runs, which getInstance does before it constructs the
     * instance.
     */
    private KeyBoardUtil() {
        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        
    }
    /** 单例 */
    private static KeyBoardUtil instance;
    
    /**
     * 获取单例
     * 
     * @param activity
     * @return
     */
    public static KeyBoardUtil getInstance(Activity activity) {
        // Every call replaces the stored activity, but the InputMethodManager stays the one taken
        // from the first activity passed in.
        mActivity=activity;
        if (instance == null) {
            instance = new KeyBoardUtil();
        }
        return instance;
    }
    
    /**
     * 显示键盘
     */
    public void show() {
        // If the window has no focused view, null is passed to show(View).
        show(mActivity.getWindow().getCurrentFocus());
    }
    
    /**
     * 显示键盘
     * 
     * @param view 接受软键盘输入的视图
     */
    public void show(View view) {
        /**
         * 标志位取值：
         * public static final int SHOW_IMPLICIT = 0x0001;//隐式显示输入法
         * public static final int SHOW_FORCED   = 0x0002;//强制显示输入法
         * public static final int HIDE_IMPLICIT_ONLY = 0x0001;//仅在隐式显示时隐藏输入法
         * public static final int HIDE_NOT_ALWAYS = 0x0002;//非强制显示时隐藏输入法
         */
        mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        // Toggle with show forced and hide implicit only; together with showSoftInput this gets
        // the keyboard shown even when the view has not yet taken focus.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }
    
    /**
     * 隐藏键盘
     */
    public void hide() {
        hide(mActivity.getWindow().getCurrentFocus());
    }
    
    /**
     * 隐藏键盘
     * 
     * @param view 输入法显示时接受软键盘输入的视图
     */
    public void hide(View view) {
        // Nothing happens when there is no focused view, because there is no window token to hide
        // from.
        if (mInputMethodManager != null && view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏和显示输入框键盘
     */
    public void showOrHide(){
        //这里会切换输入法状态，如单击一次显示，继续单击隐藏
        mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 检测输入法是否处于激活状态
     * @return boolean 输入法激活时返回 true，否则返回 false
     */
    public boolean isOpen(){
        // This reports whether an input method is active, not whether the keyboard is actually
        // visible on screen.
        return mInputMethodManager.isActive();
    }
}
