/*
 * Carries an extra file's state, as a string, from where it is set to where a crash environment
 * reads it.
 */
package com.wellevia.android.library.crashsdk.sys;

/** The extra file's state at this handler's last crash, for that crash's environment. */
public class ExtraFileCache {
    /**
     * Volatile, so a value set on one thread is seen on another; null until first set.
     */
    private volatile String mState;

    public void setState(String state) {
        mState = state;
    }

    public String getState() {
        return mState;
    }
}
