/*
 * A single shared executor for the SDK's background tasks.
 */
package com.wellevia.android.library.crashsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's background work; a task may block for a while, so each gets a thread. */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * A cached pool reuses idle threads and makes new ones without limit, so tasks never wait in a
     * queue. Daemon threads do not keep the process alive, and all of them share one name.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "CrashSDK.TaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
