/*
 * Immutable record built once per block and read by BlockCrashHandler.onBlock: the ANRError thread
 * chain, the block's length in milliseconds, and the main thread's stack text from when the block
 * began.
 */
package com.wellevia.android.library.crashsdk.block;

/** One main-thread block: the threads' stacks, how long it lasted and the main stack at its start. */
public class BlockInfo {
    private final ANRError mError;
    private final long mBlockTime;
    private final String mMainStack;

    public BlockInfo(ANRError error, long blockTime, String mainStack) {
        mError = error;
        mBlockTime = blockTime;
        mMainStack = mainStack;
    }

    public ANRError getError() {
        return mError;
    }

    public long getBlockTime() {
        return mBlockTime;
    }

    public String getMainStack() {
        return mMainStack;
    }
}
