/* Stand-in for Play services Tasks (com.google.android.gms.tasks), which Maven Central does not serve. */
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {
    }

    /** Blocks a thread other than the main one until the task completes or the time runs out. */
    public static <T> T await(Task<T> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        if (!task.latch().await(timeout, unit)) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        // Canceled tasks also throw ExecutionException here; Play services throws
        // CancellationException for them.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
