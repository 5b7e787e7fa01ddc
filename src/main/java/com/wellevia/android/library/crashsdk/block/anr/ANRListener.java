package com.wellevia.android.library.crashsdk.block.anr;

import com.wellevia.android.library.crashsdk.block.BlockInfo;

/**
 * @Title:       ANR事件监听器
 * @Description: ANR事件监听器
 */
public interface ANRListener {
    /**
     * 监听到阻塞事件
     * @param blockInfo     阻塞信息
     */
    void onBlock(BlockInfo blockInfo);

    /**
     * 监听被中断
     * @param monitor   监听器
     * @param e         异常
     */
    void onInterrupted(BlockMonitor monitor, InterruptedException e);
}
