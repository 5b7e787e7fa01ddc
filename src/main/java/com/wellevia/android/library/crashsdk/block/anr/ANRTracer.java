/*
 * Singleton that starts block monitors and passes their block reports on to registered listeners.
 * start builds one WatchDogMonitor with a 5000 ms timeout and this tracer as its listener. Reports
 * arrive through onBlock on the monitor's thread and go to notifyListeners, which throttles them
 * and then calls each listener. addListener, removeListener, notifyListeners and stop synchronize
 * on the instance, so list changes and delivery don't interleave. stop clears the listeners and
 * stops and drops every monitor.
 */
package com.wellevia.android.library.crashsdk.block.anr;

import android.os.SystemClock;

import com.wellevia.android.library.crashsdk.block.BlockInfo;
import com.wellevia.android.library.crashsdk.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: anr跟踪库(收集anr、卡顿信息)
 */
public class ANRTracer implements ANRListener {
    private List<BlockMonitor> monitors;
    private List<ANRListener> listeners;
    private long lastTraceTime;     // 最后ANR触发时间
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ANRTracer instance;
    protected static final Logger2 log = Logger2.getLogger("CrashSDK.ANRTracer");
    private final int blockTimeout = 5 * 1000;
    private final int checkInterval = 5 * 1000;

    private ANRTracer() {
    }

    /**
     * 通知监听对象
     * @param blockInfo 阻塞信息
     */
    private synchronized void notifyListeners(BlockInfo blockInfo) {
        // A report within 5000 ms of the last accepted one is dropped: if one is accepted at
        // uptime 60000, a report at 63000 is ignored and one at 65000 goes through. The timestamp
        // advances even when no listeners are registered.
        long elapsed = SystemClock.uptimeMillis() - lastTraceTime;
        if (elapsed < checkInterval) return;

        // 更新跟踪时间
        lastTraceTime = SystemClock.uptimeMillis();

        if (null == listeners || listeners.isEmpty()) return;
        for (ANRListener listener : listeners) {
            if (listener != null) {
                listener.onBlock(blockInfo);
            }
        }
    }

    public static ANRTracer getInstance() {
        if (null == instance) {
            synchronized (ANRTracer.class) {
                if (null == instance) {
                    instance = new ANRTracer();
                }
            }
        }

        return instance;
    }

    /**
     * 启动检测
     */
    public void start() {
        monitors = new ArrayList<>();

        monitors.add(new WatchDogMonitor());

        for (BlockMonitor monitor : monitors) {
            monitor.setTimeout(blockTimeout);
            monitor.setListener(this);
            monitor.start();
        }
    }

    /**
     * 注册监听对象
     * @param listener 监听对象
     * @return 当前实例
     */
    public synchronized ANRTracer addListener(ANRListener listener) {
        if (null == listeners) {
            listeners = new ArrayList<>();
        }

        // contains uses equals, so a listener that is already registered is not added twice; a
        // null listener can be stored, but notifyListeners skips it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * 注销监听对象
     * @param listener 监听对象
     */
    public synchronized void removeListener(ANRListener listener) {
        if (listeners != null && listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void onBlock(BlockInfo blockInfo) {
        notifyListeners(blockInfo);
    }

    @Override
    public void onInterrupted(BlockMonitor monitor, InterruptedException e) {

    }

    /**
     * 停止检测
     */
    public synchronized void stop() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        if (null != monitors) {
            for (BlockMonitor m : monitors) {
                if (null != m) {
                    m.stop();
                }
            }

            monitors.clear();
            monitors = null;
        }
    }
}
