/*
 * Logs under one tag only after setDebug(true); debug starts false, so nothing is written before
 * that call.
 */
package com.learn.sxzjpx.utils;

import android.util.Log;

/**
 * 日志输出，debug 关闭时不输出
 */
public class LogUtils {
    private static final String TAG = "sxzjpx";
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        if (debug) {
            // String.valueOf turns a null message into "null".
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
