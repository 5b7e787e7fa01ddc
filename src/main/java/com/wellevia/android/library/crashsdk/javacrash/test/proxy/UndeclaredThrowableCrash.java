/*
 * Calls crash through a dynamic proxy. The proxy implements the interfaces of the ProxyFactory
 * result's class and forwards each call to a ProxyHandler.
 */
package com.wellevia.android.library.crashsdk.javacrash.test.proxy;

import com.wellevia.android.library.crashsdk.javacrash.test.CrashTestCase;

public class UndeclaredThrowableCrash implements CrashTestCase {
  @Override
  public void test() {

    Crasher ari = ProxyFactory.create(ArithmeticCrash.class);
    Crasher crasher = (Crasher) java.lang.reflect.Proxy
        .newProxyInstance(ari.getClass().getClassLoader(), ari.getClass()
            .getInterfaces(), new ProxyHandler(ari));
    crasher.crash();
  }

}
