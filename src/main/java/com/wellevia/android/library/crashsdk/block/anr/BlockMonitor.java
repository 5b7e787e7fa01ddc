/*
 * Base state for block monitors. The timeout in milliseconds and the listener are set before
 * start. running is volatile so monitor threads see stop, and subclasses' start returns early
 * while it is set.
 */
package com.wellevia.android.library.crashsdk.block.anr;

/**
 * @Description: 阻塞检查器(抽象)
 */
public abstract class BlockMonitor {
    protected int timeout;
    protected ANRListener listener;
    protected volatile boolean running = false;

    /**
     * 设置检查器阻塞超时时间(毫秒)
     *
     * @param timeout 超时时间
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 启动阻塞检测
     */
    public void start() {
        running = true;
    }

    /**
     * 停止阻塞检测
     */
    public void stop() {
        running = false;
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setListener(ANRListener listener) {
        this.listener = listener;
    }
}
