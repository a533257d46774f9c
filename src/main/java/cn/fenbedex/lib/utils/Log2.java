/*
 * Sends messages to Android's log under one fixed tag or a given one, writing a null message as
 * the text null.
 */
package cn.fenbedex.lib.utils;

import android.util.Log;

public class Log2 {

    private static final String TAG = "duitu";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
