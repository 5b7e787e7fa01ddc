/*
 * Holds back an ANR report until the app recovers. onAnrRecorded() parks the handler and its
 * timeout. checkAnrRecover() polls, and once the process runs and the main queue keeps time, it
 * clears the parked handler and calls its report(). Only one ANR is parked: a second recording
 * before recovery replaces the first.
 */
package com.wellevia.android.library.crashsdk.util;

import android.app.ActivityManager;
import android.content.Context;

import com.wellevia.android.library.crashsdk.sigquit.AnrUtils;
import com.wellevia.android.library.crashsdk.sys.BaseCrashHandler;

public final class CrashReporter {
    private static volatile BaseCrashHandler sAnrHandler;
    private static volatile long sAnrTimeoutMillis;

    private CrashReporter() {
    }

    /** An ANR was recorded by the handler: its record goes up once the app has recovered. */
    public static void onAnrRecorded(BaseCrashHandler handler, long anrTimeoutMillis) {
        // Written before the handler, so a check that reads the new handler through the volatile
        // field also sees its timeout.
        sAnrTimeoutMillis = anrTimeoutMillis;
        sAnrHandler = handler;
    }

    /**
     * Runs on the main thread every second while block checks run. With an ANR recorded, the app
     * has recovered once its process runs and the main queue is no longer late by the ANR
     * timeout: the handler then uploads the record.
     */
    public static void checkAnrRecover(Context context) {
        // Read once, so a concurrent recording cannot swap the handler between the check and
        // report().
        BaseCrashHandler handler = sAnrHandler;
        if (handler == null) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (AnrUtils.isProcessRunning(activityManager) && !AnrUtils.isHandlerBlocked(sAnrTimeoutMillis)) {
            // Cleared before reporting, so the next poll cannot report the same ANR again.
            sAnrHandler = null;
            handler.report();
        }
    }
}
