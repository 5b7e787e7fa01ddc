/*
 * A single-method interface, invoked reflectively in JavaCrashExample and through a proxy in
 * UndeclaredThrowableCrash.
 */
package com.wellevia.android.library.crashsdk.javacrash.test.proxy;

public interface Crasher {
  void crash();
}
