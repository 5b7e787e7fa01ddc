/*
 * Triggers deliberate Java crashes on demand. crash(type) dispatches each JavaCrashType to one
 * test: a null dereference, a call through a proxy, a reflective call that divides by zero, or
 * heap exhaustion. Each test throws on the caller's thread.
 */
package com.wellevia.android.library.crashsdk.javacrash.test;

import com.wellevia.android.library.crashsdk.javacrash.test.nullpointer.NullPointerCrash;
import com.wellevia.android.library.crashsdk.javacrash.test.outofmemory.OutOfMemoryCrash;
import com.wellevia.android.library.crashsdk.javacrash.test.proxy.ArithmeticCrash;
import com.wellevia.android.library.crashsdk.javacrash.test.proxy.Crasher;
import com.wellevia.android.library.crashsdk.javacrash.test.proxy.UndeclaredThrowableCrash;

public enum JavaCrashExample {
  INSTANCE;

  private void runOutOfMemoryTest() {
    CrashTestCase crashTestCase = new OutOfMemoryCrash();
    crashTestCase.test();
  }

  private void runNullPointerTest() {
    CrashTestCase crashTestCase = new NullPointerCrash();
    crashTestCase.test();
  }

  private void runUndeclaredThrowableTest() {
    CrashTestCase crashTestCase = new UndeclaredThrowableCrash();
    crashTestCase.test();
  }

  private void runInvocationTargetTest() {
    try {
      // The ArithmeticException from crash() arrives wrapped in InvocationTargetException, which
      // the catch rethrows inside a RuntimeException.
      Crasher.class.getMethod("crash").invoke(new ArithmeticCrash());
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  public void crash(JavaCrashType type) {
    // There is no default branch, and a null type throws NullPointerException at the switch.
    switch (type) {
      case NULL_POINTER_EXCEPTION:
        runNullPointerTest();
        break;
      case UNDECLARED_THROWABLE_EXCEPTION:
        runUndeclaredThrowableTest();
        break;
      case INVOCATION_TARGET_EXCEPTION:
        runInvocationTargetTest();
        break;
      case OUT_OF_MEMORY_EXCEPTION:
        runOutOfMemoryTest();
        break;
    }
  }

  public enum JavaCrashType {
    INVOCATION_TARGET_EXCEPTION("INVOCATION_TARGET_EXCEPTION"),
    UNDECLARED_THROWABLE_EXCEPTION("UNDECLARED_THROWABLE_EXCEPTION"),
    NULL_POINTER_EXCEPTION("NULL_POINTER_EXCEPTION"),
    OUT_OF_MEMORY_EXCEPTION("OUT_OF_MEMORY_EXCEPTION");
    /**
     * Each label equals its constant's name.
     */
    private final String name;

    private JavaCrashType(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }
}
