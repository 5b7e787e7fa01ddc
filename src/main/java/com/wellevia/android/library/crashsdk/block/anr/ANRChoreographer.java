/*
 * Detects stalls in frame rendering on the main thread using Choreographer frame callbacks. start
 * creates a handler from a LooperThread and, through the main looper, arms a delayed timeout task
 * on that handler and registers for the next frame. Each doFrame cancels and re-arms the timeout
 * and registers again, so the task runs only when no frame arrives for timeout ms, and then sends
 * the listener a BlockInfo with the main thread stack. stop unregisters the callback, drops
 * pending tasks and quits the handler's looper.
 */
package com.wellevia.android.library.crashsdk.block.anr;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.wellevia.android.library.crashsdk.block.ANRError;
import com.wellevia.android.library.crashsdk.block.BlockInfo;
import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.util.ExtraFileStates;
import com.wellevia.android.library.crashsdk.util.LooperThread;

/**
 * @Description: 滑动阻塞监听
 */
public class ANRChoreographer extends BlockMonitor implements Choreographer.FrameCallback {
    private static Logger2 LOG = Logger2.getLogger("CrashSDK.ANRChoreographer");
    private Handler handler;
    private boolean started = false;

    @Override
    public void start() {
        // Calling start while running does nothing.
        if (running) {
            return;
        }

        super.start();

        LooperThread looperThread = new LooperThread("ANRChoreographer");
        handler = looperThread.createHandler();

        if (started) {
            Choreographer.getInstance().removeFrameCallback(this);
            started = false;
        }
        else {
            started = true;
            // Choreographer.getInstance returns the instance for the calling thread's looper, so
            // registration is posted to the main looper to watch the UI thread's frames rather
            // than the caller's.
            new Handler(Looper.getMainLooper()).post(() -> {
                handler.postDelayed(timeoutTask, timeout);
                Choreographer.getInstance().postFrameCallback(ANRChoreographer.this);
            });
        }
    }

    @Override
    public void stop() {
        super.stop();
        started = false;
        Choreographer.getInstance().removeFrameCallback(this);
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    private Runnable timeoutTask = new Runnable() {
        public void run() {
            LOG.debug("UI线程卡顿了");
            if (listener != null) {
                listener.onBlock(new BlockInfo(ANRError.New("Caton at least 5000 ms.", "", false), timeout,
                        ExtraFileStates.getMainThreadStack()));
            }
        }
    };

    @Override
    public void doFrame(long frameTimeNanos) {
        // Removing before re-posting keeps at most one timeout pending; with timeout 5000 and
        // frames every 16 ms, each frame pushes it back and it never fires.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeout);
        Choreographer.getInstance().postFrameCallback(ANRChoreographer.this);
    }
}
