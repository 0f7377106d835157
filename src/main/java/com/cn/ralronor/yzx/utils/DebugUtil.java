/*
 * Writes messages to Android's log at debug, info or error level under the tag "YZX", or under a
 * caller's own tag; each method writes nothing when Constant.RELEASE is true.
 */
package com.cn.ralronor.yzx.utils;

import android.util.Log;

/**
 * Log helpers of the app; silent in a release build.
 */
public class DebugUtil {

    private static final String TAG = "YZX";

    public static void debug(String msg) {
        if (!Constant.RELEASE) {
            // String.valueOf logs a null message as the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (!Constant.RELEASE) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (!Constant.RELEASE) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (!Constant.RELEASE) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
