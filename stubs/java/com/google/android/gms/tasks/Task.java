/*
 * Stand-in for Play services Tasks (com.google.android.gms.tasks), which Maven Central does not
 * serve. A task completes once, with a result or an exception; listeners run on the main looper,
 * also when added after completion.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private T result;
    private Exception exception;

    /** Completes the task with a result; a completed task stays as it is. */
    public void setResult(T value) {
        finish(value, null);
    }

    /** Completes the task with a failure; a completed task stays as it is. */
    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<OnCompleteListener<T>> toCall;
        synchronized (this) {
            // A second completion is ignored here; Play services' TaskCompletionSource.setResult
            // throws IllegalStateException instead.
            if (isComplete()) {
                return;
            }
            result = value;
            exception = e;
            done.countDown();
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> l : toCall) {
            post(l);
        }
    }

    public boolean isComplete() {
        return done.getCount() == 0;
    }

    public boolean isSuccessful() {
        return isComplete() && exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The result; a failed task throws its exception wrapped in an unchecked one. */
    public T getResult() {
        if (!isComplete()) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // A failed task throws a plain RuntimeException here; Play services throws
            // RuntimeExecutionException.
            throw new RuntimeException(exception.getMessage(), exception);
        }
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            }
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!isComplete()) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    private void post(OnCompleteListener<T> listener) {
        mainHandler.post(() -> listener.onComplete(this));
    }

    CountDownLatch latch() {
        return done;
    }
}
