/*
 * Two click-throttling checks behind a lazily created shared instance. One keeps the last accepted
 * time in a static field. The other commits it to SharedPreferences, so its interval outlives the
 * process.
 */
package com.quasalio.onemovie.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasalio.onemovie.app.MyApplication;

public class ClicUtils {

    private static ClicUtils mClicUtils;

    public static ClicUtils getDefaultClicUtils() {
        if (mClicUtils == null) {
            mClicUtils = new ClicUtils();
        }
        return mClicUtils;
    }

    public static long lastClickTime=0;
    // 按照ms来来判断
    public boolean isFastDoubleClick(int time) {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Example with time 500: last 1000 and now 1300 give a gap of 300, so this returns false
        // and keeps the stamp. A gap of zero or below is accepted.
        if (0 < timeD && timeD < time) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    public boolean intervalEffective(int time) {
        SharedPreferences sp = MyApplication.mContext.getSharedPreferences("lastClickTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        long lastClickTime = sp.getLong("lastClickTime", 0);
        //获取当前时间
        long currentTime = System.currentTimeMillis();
        //获取间隔时间
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < time) {
            //直接return，不执行任何操作
            return false;
        } else {
            edit.putLong("lastClickTime", currentTime);
            // commit writes synchronously, so the new stamp is stored before true is returned.
            edit.commit();
            return true;
        }
    }

}
