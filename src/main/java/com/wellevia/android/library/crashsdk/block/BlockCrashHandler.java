/*
 * Connects the block tracer to crash storage. init registers this handler with ANRTracer and
 * starts it once the base init succeeds, and disable stops the tracer. onBlock turns each reported
 * block into a crash file and an .env file that share a base name, then counts the crash on the
 * server.
 */
package com.wellevia.android.library.crashsdk.block;

import com.wellevia.android.library.crashsdk.block.anr.ANRListener;
import com.wellevia.android.library.crashsdk.block.anr.ANRTracer;
import com.wellevia.android.library.crashsdk.block.anr.BlockMonitor;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.sys.BaseCrashHandler;
import com.wellevia.android.library.crashsdk.sys.CrashType;
import com.wellevia.android.library.crashsdk.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records main-thread blocks that ANRTracer reports: a crash file with the block's time, the main
 * stack at its start and every thread's stack, plus its environment file.
 */
public class BlockCrashHandler extends BaseCrashHandler implements ANRListener {

    private BlockCrashHandler() {
    }

    @Override
    public CrashType getCrashConfig() {
        return CrashType.BLOCKCRASH;
    }

    @Override
    public boolean init() {
        // When the base init fails, the tracer is never started, so no block reaches onBlock.
        if (!super.init()) {
            return false;
        }
        ANRTracer.getInstance().addListener(this).start();
        return true;
    }

    @Override
    public void disable() {
        super.disable();
        ANRTracer.getInstance().stop();
    }

    @Override
    public void onBlock(BlockInfo blockInfo) {
        // Blocks are dropped while disabled or while crashing is set, which NativeCrashHandler
        // does at the start of a native crash.
        if (isDisabled() || crashing) {
            return;
        }
        LOGGER.i("======== CrashSDK: Block " + blockInfo.getBlockTime() + " ms ========");
        mCrashEnv.collect();
        // The name comes from mCrashEnv after collect, and the crash type's suffix ends it.
        String crashFilePath = getCrashDir() + File.separator + mCrashEnv.getFileName()
                + getCrashConfig().getCrashSuffix();
        // The whole record is built in memory, so one write produces the complete file.
        StringWriter record = new StringWriter();
        PrintWriter writer = new PrintWriter(record);
        writer.println("Block time: " + blockInfo.getBlockTime() + " ms");
        writer.println("Main thread at the start of the block:");
        writer.println(blockInfo.getMainStack());
        // The ANRError prints as its chain of thread stacks, main thread first.
        blockInfo.getError().printStackTrace(writer);
        writer.flush();
        // Only after the crash file is written does the base handler get the error and the .env
        // file get written; a failed write keeps nothing.
        if (FileUtils.createAndWriteFile(crashFilePath, record.toString())) {
            super.handleException(crashFilePath, null, blockInfo.getError());
            // The .env file takes the crash file's base name in the environment folder, which
            // pairs the two.
            String envFilePath = getEnvironmentDir() + File.separator
                    + FileUtils.getFileNameWithoutExtension(new File(crashFilePath)) + ".env";
            if (!FileUtils.createAndWriteFile(envFilePath, mCrashEnv.getEnvironment())) {
                // Deleting the crash file when its .env cannot be written means this handler does
                // not keep a crash file without its environment.
                FileUtils.deleteFile(crashFilePath);
            }
        }
        // The trace sits outside the write check, so the block is counted even when no file was
        // kept.
        NetCoreAPI.INSTANCE.traceCrash(getCrashConfig().getCrashType());
    }

    @Override
    public void onInterrupted(BlockMonitor monitor, InterruptedException e) {
        LOGGER.w("block monitor interrupted", e);
    }
}
