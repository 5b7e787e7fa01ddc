/*
 * A single instance installs itself as the default uncaught-exception handler and chains to
 * whichever handler it replaced. register and unregister are synchronized with each other and keep
 * mPrevious matched to what is installed. uncaughtException reads both volatile fields once, so a
 * concurrent unregister cannot change them partway through handling.
 */
package com.wellevia.android.library.crashsdk.javacrash;

/**
 * The process's default uncaught-exception handler while registered: it builds a JavaError with
 * the stacks of all threads, tells the listener, then hands the exception on to the handler it
 * replaced.
 */
public final class JavaErrorCatcher implements Thread.UncaughtExceptionHandler {
    private static final JavaErrorCatcher INSTANCE = new JavaErrorCatcher();
    private volatile Listener mListener;
    private volatile Thread.UncaughtExceptionHandler mPrevious;

    public interface Listener {
        void onJavaError(JavaError e);
    }

    private JavaErrorCatcher() {
    }

    public static JavaErrorCatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Listener listener) {
        mListener = listener;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Registering again keeps the saved handler instead of saving this one as its own
        // previous, which would make uncaughtException call itself forever.
        if (current != this) {
            mPrevious = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public synchronized void unregister() {
        mListener = null;
        // The previous handler goes back only if nothing replaced this one since; a newer handler
        // is left installed.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(mPrevious);
        }
        mPrevious = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Listener listener = mListener;
        Thread.UncaughtExceptionHandler previous = mPrevious;
        // The finally passes the exception on even if building the JavaError or the listener
        // throws, so the replaced handler, such as the platform's default, still runs.
        try {
            if (listener != null) {
                listener.onJavaError(JavaError.New(thread, throwable, "", false));
            }
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
