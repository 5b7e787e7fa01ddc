/*
 * Detects slow main-thread messages by installing itself as the main Looper's message-logging
 * Printer. The Looper prints a line starting with ">" before it dispatches each message and a line
 * starting with "<" after it. The first arms a delayed timeout task on a LooperThread handler and
 * the second cancels it, so the task runs only when one message takes longer than timeout ms. The
 * task then sends the listener a BlockInfo with the main thread stack. stop unhooks the printer
 * and quits the handler's looper.
 */
package com.wellevia.android.library.crashsdk.block.anr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Printer;

import com.wellevia.android.library.crashsdk.block.ANRError;
import com.wellevia.android.library.crashsdk.block.BlockInfo;
import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.util.ExtraFileStates;
import com.wellevia.android.library.crashsdk.util.LooperThread;

/**
 * @Description: 基于Looper的监控器
 */
public class LooperMonitor extends BlockMonitor implements Printer {
    private static Logger2 LOG = Logger2.getLogger("CrashSDK.ANRLooperPrinter");
    private Handler handler;

    private Runnable timeoutTask = new Runnable() {
        public void run() {
            LOG.debug("UI线程卡顿了");
            if (listener != null) {
                listener.onBlock(new BlockInfo(ANRError.New("Caton at least 5000 ms.", "", false), timeout,
                        ExtraFileStates.getMainThreadStack()));
            }
        }
    };

    private void postTimeout() {
        handler.postDelayed(timeoutTask, timeout);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }

        super.start();

        LooperThread looperThread = new LooperThread("ANRLooperPrinter");
        handler = looperThread.createHandler();

        // setMessageLogging replaces any Printer already installed on the main Looper; stop later
        // sets it back to null.
        Looper.getMainLooper().setMessageLogging(this);
    }

    @Override
    public void stop() {
        super.stop();
        Looper.getMainLooper().setMessageLogging(null);
        handler.getLooper().quit();
    }

    @Override
    public void println(String x) {
        if (TextUtils.isEmpty(x)) return;

        if (x.startsWith(">")) {
            postTimeout();
        }

        if (x.startsWith("<")) {
            cancelTimeout();
        }
    }
}
