/*
 * Watchdog that, on its own "WatchDogTracer" thread, repeatedly probes the main thread through a
 * ThreadBlockDetector and reports when the probe stays unanswered for timeout ms. Each cycle notes
 * whether the main thread already looked blocked, restarts the probe, and sleeps in 500 ms steps
 * while calling update. It then reads the block time and, if that is at least timeout, sends the
 * listener a BlockInfo with the stack captured at probe start. stop clears running, which ends the
 * loop after the current cycle; an interrupt reports onInterrupted and ends the thread.
 */
package com.wellevia.android.library.crashsdk.block.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.android.library.crashsdk.block.ANRError;
import com.wellevia.android.library.crashsdk.block.BlockInfo;
import com.wellevia.android.library.crashsdk.log.Logger2;

/**
 * @Description: 阻塞检查器
 */
public final class WatchDogMonitor extends BlockMonitor implements Runnable {
    private static Logger2 LOG = Logger2.getLogger("ANRWatchDog");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ignoreDebugger = true;
    private ThreadBlockDetector detector;

    @Override
    public void start() {
        if (running) {
            return;
        }

        super.start();

        detector = new ThreadBlockDetector(handler);
        new Thread(this, "WatchDogTracer").start();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            // 默认正常情况
            ANRError error = null;

            // 检测UIThread线程是否正常(有阻塞)
            if (detector.isThreadBlocked()) {
                // 在UIThread上阻塞
                error = ANRError.New("Block at least 5000 ms on UIThread.", "", false);
            }

            // 重置计时器
            detector.start();

            try {
                LOG.debug("ANRWatchDog sleep");
                detector.update();
                int counter;
                // With timeout 5000 the loop sleeps ten times, 5000 ms in all, and update is
                // called eleven times; a timeout under 500 skips sleeping entirely.
                for (counter = 500; counter <= timeout; counter += 500) {
                    Thread.sleep(500);
                    detector.update();
                }
            } catch (InterruptedException e) {
                if (listener != null) {
                    listener.onInterrupted(this, e);
                }
                return;
            }

            long blockTime = detector.getBlockTime();
            LOG.debug("blockTime:" + blockTime);

            if (blockTime < timeout) continue;
            if (!running) continue;
            // ignoreDebugger is true, so this check is skipped and blocks are reported even with a
            // debugger attached.
            if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                LOG.e("ANRWatchdog：An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                continue;
            }

            if (null == error) {
                error = ANRError.New("Block at least 5000 ms on UIThread.", "", false);
            }

            // 通过堆栈信息获取具体是哪行代码导致的谁卡住了UIThread
            BlockInfo blockInfo = new BlockInfo(error, blockTime, detector.getStackTrace());
            if (listener != null) {
                listener.onBlock(blockInfo);
            }
        }

        LOG.debug("ANRWatchDog abnormal finish!");
    }
}
