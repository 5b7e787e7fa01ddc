/*
 * Integer division by zero throws ArithmeticException when crash runs.
 */
package com.wellevia.android.library.crashsdk.javacrash.test.proxy;

public class ArithmeticCrash implements Crasher {
  @Override
  public void crash() {
    System.out.println(6/0);
  }
}
