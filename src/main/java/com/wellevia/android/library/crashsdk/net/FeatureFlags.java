/*
 * isEnabled is true when any bit of the mask is set in msw: msw 6 is on for mask 4 and off for
 * mask 1.
 */
package com.wellevia.android.library.crashsdk.net;

/**
 * The server's feature bits: 1 debug logging, 2 the Java, native and SIGQUIT handlers, 4 the
 * main-thread block handler.
 */
public final class FeatureFlags {
    private final int mMsw;

    public FeatureFlags(int msw) {
        mMsw = msw;
    }

    public boolean isEnabled(int mask) {
        return (mMsw & mask) != 0;
    }
}
