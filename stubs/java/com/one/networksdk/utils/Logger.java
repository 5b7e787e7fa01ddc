/*
 * Stand-in for the logger of the network SDK (com.one.networksdk), which is not published: the
 * members the metrics collector calls, writing to android.util.Log.
 */
package com.one.networksdk.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "NetworkSdk";
    private static volatile boolean debugMode;

    private Logger() {
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
