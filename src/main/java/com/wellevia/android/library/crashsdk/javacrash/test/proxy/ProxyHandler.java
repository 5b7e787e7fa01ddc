/*
 * Forwards every call on the proxy to mTarget by reflection, with the same method and arguments,
 * and returns the target's result.
 */
package com.wellevia.android.library.crashsdk.javacrash.test.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Calls the target without unwrapping what it throws: the InvocationTargetException, a checked
 * exception the interface does not declare, reaches the proxy's caller as an
 * UndeclaredThrowableException.
 */
public class ProxyHandler implements InvocationHandler {
    private final Object mTarget;

    public ProxyHandler(Object target) {
        mTarget = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // args is null for a method without parameters, and Method.invoke treats that as no
        // arguments.
        return method.invoke(mTarget, args);
    }
}
