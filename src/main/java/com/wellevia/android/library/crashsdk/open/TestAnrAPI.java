package com.wellevia.android.library.crashsdk.open;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.wellevia.android.library.crashsdk.log.Logger2;

/**
 * Triggers app-not-responding conditions for testing. crash() posts the current DEFAULT listener's
 * test() to the main looper, and the static initializer makes the deadlock listener the default.
 * Three listeners schedule a task 5000 ms later on the thread running test(), which is the main
 * thread when reached through crash(). That task blocks the thread by sleeping 5.5 s, by spinning
 * forever, or by waiting on sMutex, which LockerThread holds forever. The SIGQUIT listener instead
 * sends the quit signal to the app's own process.
 */
public final class TestAnrAPI {
    private static Logger2 LOG = Logger2.getLogger ("TestAPI");
    /**
     * Lock shared by LockerThread and the deadlock listener's delayed task; the deadlock only
     * occurs because both use this same object.
     */
    private static final Object sMutex = new Object ();

    public static void crash() {
        LOG.i("TestAnrAPI.crash()");
        // Running test() on the main thread makes the no-argument new Handler() inside each
        // listener bind to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DEFAULT.test();
            }
        });
    }

    private static ITestAnrAPIListener DEFAULT;

    public static void setListener(ITestAnrAPIListener listener) {
        DEFAULT = listener;
    }

    private interface ITestAnrAPIListener {
        void test();
    }

    public static ITestAnrAPIListener sAnrTestSleepListener = new ITestAnrAPIListener() {
        @Override
        public void test() {
            LOG.i("sAnrTestSleepListener");
            // The no-argument Handler needs a looper on the calling thread; through crash() that
            // is the main thread. Sleeping 5500 ms keeps it from handling any other message for
            // that long.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LOG.i("sAnrTestSleepListener Wait...");
                        Thread.sleep(5500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
        }
    };

    public static ITestAnrAPIListener sAnrTestInfiniteLoopListener = new ITestAnrAPIListener() {

        @Override
        public void test() {
            LOG.i("sAnrTestInfiniteLoopListener");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.i("sAnrTestInfiniteLoopListener Wait...");
                    // An empty loop that never ends, so the main thread never returns to its
                    // message queue.
                    while (true) {
                    }
                }
            }, 5000);
        }

    };

    public static ITestAnrAPIListener sAnrTestDeadLockListener = new ITestAnrAPIListener() {
        @Override
        public void test() {
            LOG.i("sAnrTestDeadLockListener");

            // The locker thread starts at once and has the whole 5000 ms delay to take sMutex. The
            // main thread then blocks at the synchronized block, and the error log after it is
            // reached only if the lock was free.
            LockerThread lockerThread = new LockerThread();
            lockerThread.start();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.i("sAnrTestDeadLockListener Wait...");
                    synchronized (sMutex) {
                        LOG.e("ANR-Failed:There should be a dead lock before this message");
                    }
                }
            }, 5000);
        }
    };

    public static ITestAnrAPIListener sAnrTesSIGQUITListener = new ITestAnrAPIListener() {
        @Override
        public void test() {
            // Sends SIGQUIT to the app's own process instead of blocking any thread.
            Process.sendSignal(Process.myPid(), Process.SIGNAL_QUIT);
        }
    };

    static {
        // Runs once when the class loads, so crash() works without an earlier setListener call.
        setListener(sAnrTestDeadLockListener);
    }

    public static class LockerThread extends Thread {
        LockerThread() {
            setName("APP: Locker");
        }

        // Holds sMutex forever so that the main thread blocks on it
        @Override
        public void run() {
            synchronized (sMutex) {
                while (true) {
                    try {
                        // The thread sleeps 10 s per pass. An interrupt breaks out of the inner
                        // loop into the catch, and the outer loop starts it again while still
                        // inside the synchronized block, so sMutex is never released.
                        while (true) {
                            LOG.i("LockerThread-Wait...");
                            sleep(10000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
