package com.wellevia.android.library.crashsdk.open;

import android.os.Handler;
import android.os.Looper;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.javacrash.test.JavaCrashExample;

/**
 * Schedules Java exceptions on the main thread 5000 ms after the call so the uncaught-exception
 * path can be exercised. The no-argument form throws a NullPointerException directly. The overload
 * hands off to JavaCrashExample with the chosen crash type.
 */
public final class TestJavaAPI {
    private static Logger2 LOG = Logger2.getLogger ("TestAPI");

    public static void crash() {
        LOG.i("TestJavaAPI.crash()");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Thrown on the main looper's thread with nothing to catch it, so the exception
                // escapes message dispatch and reaches the thread's uncaught-exception handler.
                throw new NullPointerException("Java Thread NPE Exception");
            }
        }, 5000);
    }

    public static void crash(final JavaCrashExample.JavaCrashType type) {
        LOG.i("TestJavaAPI.crash()");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                JavaCrashExample.INSTANCE.crash(type);
            }
        }, 5000);
    }

    private static ITestJavaAPI DEFAULT = null;

    private interface ITestJavaAPI {
        void test();
    }

}
