/*
 * Measures how long the main thread takes to reach a probe, for use by a watchdog running on
 * another thread. start snapshots the main stack, seeds blockBase with how long the main queue's
 * head message has waited, and posts itself at the front of the queue. run, on the main thread,
 * marks the detector idle and adds the delay to blockBase. In between, update accumulates paused
 * time while the thread looks blocked, and getBlockTime adds the time since start while the probe
 * is pending.
 */
package com.wellevia.android.library.crashsdk.block.anr;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.util.ExtraFileStates;

import java.lang.reflect.Field;

/**
 * @Description: 阻塞检查器
 */
public class ThreadBlockDetector implements Runnable {
    private final Logger2 log = Logger2.getLogger("ThreadBlockChecker");
    private final Handler handler;
    private volatile long startUptime;
    private volatile long blockBase;
    private volatile String stackTrace;
    private volatile boolean idle = true;

    private volatile long pauseStart;
    private volatile long pausedTotal;

    public ThreadBlockDetector(Handler handler) {
        this.handler = handler;
    }

    /**
     * 主线程当前消息已等待的时间，获取失败时返回累计阻塞时间
     * @return 毫秒
     */
    private long calcMessageBlockTime() {
        long now = SystemClock.uptimeMillis();
        // From API 23 the queue's mMessages field is read by reflection, and its when is the
        // uptime at which the head message was due, so now 10000 and when 7000 give 3000 ms. A
        // null message, a zero when, a non-positive wait or any exception falls back to
        // pausedTotal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MessageQueue queue = handler.getLooper().getQueue();

            // 反射 Queue的mMessage 获取当前正在处理的 message

            try {
                Field field = queue.getClass().getDeclaredField("mMessages");
                field.setAccessible(true);
                Message message = (Message) field.get(queue);
                if (null != message) {
                    long when = message.getWhen();
                    if (0 != when) {
                        long waited = now - when;
                        if (waited > 0) {
                            return waited;
                        }
                    }
                    else {
                        log.debug("getThreadBlockTime failed,when = 0");
                    }
                }
                else {
                    log.debug("getThreadBlockTime failed,message = null");
                }

            } catch (Exception e) {
                log.debug("getThreadBlockTime failed,exception");
                e.printStackTrace();
            }
        }

        return pausedTotal;
    }

    private void resetCounters() {
        this.pausedTotal = 0;
        this.pauseStart = 0;
    }

    /**
     * 阻塞时长(毫秒)
     * @return 阻塞时长
     */
    public long getBlockTime() {
        // While the probe is pending, blockBase 3000, a start at 20000 and now 24000 give 7000.
        return idle ? blockBase : SystemClock.uptimeMillis() - startUptime + blockBase;
    }

    /**
     * 获取堆栈数据
     * @return 堆栈
     */
    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * 检测线程(UI)是否处于阻塞状态
     * @return 是否阻塞
     */
    public boolean isThreadBlocked() {
        // True while the probe hasn't run or the main thread is in the BLOCKED, WAITING or
        // TIMED_WAITING state.
        Thread.State uiThreadState = handler.getLooper().getThread().getState();
        return !idle
            // 等待监视器锁
            || Thread.State.BLOCKED == uiThreadState
            // 限时等待
            || Thread.State.TIMED_WAITING == uiThreadState
            // 等待
            || Thread.State.WAITING == uiThreadState;
    }

    public void start() {
        // A pending probe leaves startUptime and blockBase untouched, so successive watchdog
        // cycles keep measuring from the first unanswered start.
        if (!idle) {
            return;
        }

        idle = false;
        stackTrace = ExtraFileStates.getMainThreadStack();
        // This is computed before resetCounters so that the fallback sees the pausedTotal built up
        // by the previous cycle's updates.
        blockBase = calcMessageBlockTime();

        log.debug("start:" + blockBase);
        resetCounters();
        startUptime = SystemClock.uptimeMillis();
        handler.postAtFrontOfQueue(this);
    }

    public void update() {
        if (isThreadBlocked()) {
            long now = SystemClock.uptimeMillis();
            // The first blocked update only marks the time, and later ones add the gap since the
            // last update, so updates at 0, 500 and 1000 ms leave pausedTotal at 1000.
            if (0 == pauseStart) {
                pauseStart = now;
            }
            pausedTotal += now - pauseStart;
            pauseStart = now;
        } else {
            resetCounters();
        }
    }

    @Override
    public void run() {
        idle = true;
        long uptime = SystemClock.uptimeMillis();
        blockBase += uptime - startUptime;
        resetCounters();
    }
}
