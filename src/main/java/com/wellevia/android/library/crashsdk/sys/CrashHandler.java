/*
 * A crash monitor that owns a crash folder and can be switched off and on.
 */
package com.wellevia.android.library.crashsdk.sys;

/** One kind of crash monitor. init() starts it again after disable(). */
public interface CrashHandler {
    String getCrashDir();

    boolean init();

    void disable();
}
