/*
 * Reports when the app's process started, on the elapsedRealtime clock.
 */
package com.wellevia.android.library.crashsdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.wellevia.android.library.crashsdk.sys.CrashCore;

public final class ProcessUtil {
    private ProcessUtil() {
    }

    /**
     * When the app's process started, in ms on the elapsedRealtime clock. Before Android 7 the
     * platform does not tell, and the SDK's first init stands for it.
     */
    public static long getProcessStartTime(Context context) {
        // Process.getStartElapsedRealtime() exists only from API 24 (N), so older systems take the
        // fallback below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Process.getStartElapsedRealtime();
        }
        return CrashCore.sProcessStartTime;
    }
}
