/*
 * Snapshots thread stacks as a chain of Throwables, so printStackTrace prints each thread as a
 * "Caused by" section holding its frames. New filters the live threads, sorts them with main first
 * and the rest by name, and links them from last to first so the head of the chain is the first
 * thread. Both classes skip their own stack capture, so only the copied frames appear.
 */
package com.wellevia.android.library.crashsdk.block;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Error whose cause chain holds one link per captured thread, main thread first, so its printout
 * shows where each thread stood when the main thread was found stuck.
 */
public final class ANRError extends Error {
    private static final long serialVersionUID = 1L;

    private ANRError(String msg, Throwable threads) {
        super(msg, threads);
    }

    /**
     * Captures the threads whose names start with threadPrefix ("" for all) and always the main
     * thread; captureAll keeps threads that have no frames.
     */
    public static ANRError New(String msg, String threadPrefix, boolean captureAll) {
        // The main thread is taken from the main Looper and is always kept, whatever its name or
        // frame count.
        final Thread mainThread = Looper.getMainLooper().getThread();
        List<Map.Entry<Thread, StackTraceElement[]>> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // With threadPrefix "" every name matches; with captureAll false a thread with no
            // frames is dropped, unless it is the main thread.
            if (thread == mainThread || (thread.getName().startsWith(threadPrefix)
                    && (captureAll || entry.getValue().length > 0))) {
                threads.add(entry);
            }
        }
        // Booleans sort false before true, so the main thread (false) comes first and the rest
        // follow by name: main, b and a become main, a, b.
        threads.sort(Comparator.comparing((Map.Entry<Thread, StackTraceElement[]> e) -> e.getKey() != mainThread)
                .thenComparing(e -> e.getKey().getName()));
        ThreadStack chain = null;
        // Building backwards and passing the chain so far as the cause makes threads.get(0) the
        // outermost link; with main, a, b this gives b, then a caused by b, then main caused by a.
        for (int i = threads.size() - 1; i >= 0; i--) {
            Thread thread = threads.get(i).getKey();
            // The state is read now, after getAllStackTraces, so it may differ from the moment the
            // frames were taken.
            chain = new ThreadStack(thread.getName() + " (state = " + thread.getState() + ")",
                    threads.get(i).getValue(), chain);
        }
        return new ANRError(msg, chain);
    }

    /** No own frames: the printout holds only the thread stacks. */
    @Override
    public Throwable fillInStackTrace() {
        // An empty trace makes the printout go straight from the message to the thread chain.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    private static final class ThreadStack extends Throwable {
        private static final long serialVersionUID = 1L;

        ThreadStack(String thread, StackTraceElement[] stack, ThreadStack next) {
            super(thread, next);
            setStackTrace(stack);
        }

        @Override
        public Throwable fillInStackTrace() {
            // Returning without capturing leaves the ThreadStack with only the frames its
            // constructor sets.
            return this;
        }
    }
}
