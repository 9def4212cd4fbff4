/*
 * Routes SDK logging to android.util.Log at info, debug, error and verbose levels. The
 * one-argument forms use the fixed TAG, the two-argument forms take the caller's tag, and printLog
 * and printErrorLog forward to i and e.
 */
package com.eldenix.sdk.utils.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; the one-argument forms use the SDK's default tag.
 */
public class Logger {

    private static final String TAG = "EldenixSDK";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null", so Log always receives a
        // non-null string.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Verbose has only the tagged form.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void printLog(String tag, String msg) {
        i(tag, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        e(tag, msg);
    }
}
