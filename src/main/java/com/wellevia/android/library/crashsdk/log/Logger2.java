/*
 * Wraps android.util.Log with one fixed tag per instance. getLogger builds a new instance on every
 * call, while the debug switch is a single static flag shared by all of them. debug takes a
 * CharSequence and turns it into a String only when the flag is on.
 */
package com.wellevia.android.library.crashsdk.log;

import android.util.Log;

/**
 * A tagged logger. Debug lines are written only while debug logging is on (server bit 1); the
 * other levels always are.
 */
public final class Logger2 {
    /**
     * volatile, so a change made on one thread is seen by loggers on every other thread.
     */
    private static volatile boolean sDebug = false;
    private final String mTag;

    private Logger2(String tag) {
        mTag = tag;
    }

    public static Logger2 getLogger(String tag) {
        return new Logger2(tag);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public void debug(CharSequence msg) {
        if (sDebug) {
            Log.d(mTag, String.valueOf(msg));
        }
    }

    public void i(String msg) {
        Log.i(mTag, msg);
    }

    public void w(String msg) {
        Log.w(mTag, msg);
    }

    public void w(String msg, Throwable t) {
        Log.w(mTag, msg, t);
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }

    public void e(String msg, Throwable t) {
        Log.e(mTag, msg, t);
    }
}
