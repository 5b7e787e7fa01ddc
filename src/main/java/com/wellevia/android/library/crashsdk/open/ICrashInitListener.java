/*
 * Receives the result code and a message describing how initialization ended.
 */
package com.wellevia.android.library.crashsdk.open;

/** Told on the main thread how initCrashSDK ended: code 0 is success. */
public interface ICrashInitListener {
    void onInitComplete(int code, String msg);
}
