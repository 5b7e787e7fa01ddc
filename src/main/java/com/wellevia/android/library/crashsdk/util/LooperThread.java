/*
 * A HandlerThread that starts itself and hands out a Handler on its looper.
 */
package com.wellevia.android.library.crashsdk.util;

import android.os.Handler;
import android.os.HandlerThread;

/** A thread with its own looper, so its handler runs while the main thread is stuck. */
public class LooperThread extends HandlerThread {
    public LooperThread(String name) {
        super(name);
    }

    /** Starts the thread and returns a handler on its looper. */
    public Handler createHandler() {
        // Call this once, because start() on a started thread throws. getLooper() then waits until
        // the looper is ready.
        start();
        return new Handler(getLooper());
    }
}
