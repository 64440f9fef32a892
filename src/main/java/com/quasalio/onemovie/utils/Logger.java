/*
 * Static wrapper that forwards info-level messages unchanged to Android's Log.i.
 */
package com.quasalio.onemovie.utils;

import android.util.Log;

public class Logger {
    public static void i(String tag ,String msg) {
        Log.i(tag,msg);
    }
}
