/*
 * Process-wide click throttle with a fixed 500 ms window. It is synchronized, so concurrent
 * callers read and update one timestamp.
 */
package com.quasalio.onemovie.utils;

public class PreventDoubleClickUtil {

    private static long lastClickTime;
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
