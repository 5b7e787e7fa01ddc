/*
 * Throws NullPointerException by calling toString on a null reference.
 */
package com.wellevia.android.library.crashsdk.javacrash.test.nullpointer;

import com.wellevia.android.library.crashsdk.javacrash.test.CrashTestCase;

public class NullPointerCrash implements CrashTestCase {
  @Override
  public void test() {
    String s = null;
    s.toString();
  }
}
