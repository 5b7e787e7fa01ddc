package com.wellevia.android.library.crashsdk.util;

import android.content.Context;

public final class CrashReporter {
    private CrashReporter() {
    }

    /** Runs on the main thread every second while block checks run. */
    public static void checkAnrRecover(Context context) {
    }
}
