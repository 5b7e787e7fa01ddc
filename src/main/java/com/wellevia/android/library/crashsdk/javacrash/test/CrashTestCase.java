/*
 * Each implementation fails in its own way when test runs.
 */
package com.wellevia.android.library.crashsdk.javacrash.test;

/** One way to crash, for testing the handlers. */
public interface CrashTestCase {
    void test();
}
