/*
 * Runs an ANR-recovery check on the main thread about once per second. start schedules the first
 * run after 1000 ms, and each run re-posts itself before calling CrashReporter.checkAnrRecover, so
 * the chain continues until stop removes the pending run.
 */
package com.wellevia.android.library.crashsdk.block.anr;

import android.os.Handler;
import android.os.Looper;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.sys.CrashCore;
import com.wellevia.android.library.crashsdk.util.CrashReporter;

/**
 * @Description: 每秒在主线程执行一次ANR恢复检查
 */
public class ANRRecoverChecker implements Runnable {
    
    private final Logger2 log = Logger2.getLogger("ANRRecoverChecker");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final int CHECK_INTERVAL = 1000;
    
    public void start() {
        handler.postDelayed(this, CHECK_INTERVAL);
    }
    
    public void stop() {
        handler.removeCallbacks(this);
    }
    
    @Override
    public void run() {
        log.debug("ANRRecoverChecker#run()!!!");
        // Re-posting before the check keeps the 1000 ms period measured from the start of each
        // run.
        handler.postDelayed(this, CHECK_INTERVAL);
        CrashReporter.checkAnrRecover(CrashCore.sContext);
    }
}
