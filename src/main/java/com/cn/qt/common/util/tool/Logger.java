package com.cn.qt.common.util.tool;

import android.util.Log;

/**
 * Log wrapper of the qt library; writes only while debug is on.
 */
public class Logger {
    private static final String TAG = "qt";
    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
