/*
 * Builds a crash handler instance for a given handler class.
 */
package com.wellevia.android.library.crashsdk.sys;

public interface CrashHandlerFactory {
    CrashHandler create(Class<? extends CrashHandler> type);
}
