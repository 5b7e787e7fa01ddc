/*
 * Wraps android.util.Log's four levels, all under one static tag that stays "GlobalSdk" until
 * setTag replaces it.
 */
package com.wellevia.global.base.utils;

import android.util.Log;

/**
 * The SDK's logger: every message goes to logcat under one tag, set once by GlobalSdk.init.
 */
public class Logger2 {

    private static String sTag = "GlobalSdk";

    public static void setTag(String tag) {
        // Applies to every later message, from any caller.
        sTag = tag;
    }

    public static void log(String msg) {
        Log.i(sTag, msg);
    }

    public static void debug(String msg) {
        Log.d(sTag, msg);
    }

    public static void warn(String msg) {
        Log.w(sTag, msg);
    }

    public static void error(String msg) {
        Log.e(sTag, msg);
    }
}
