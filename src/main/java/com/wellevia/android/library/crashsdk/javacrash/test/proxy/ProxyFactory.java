/*
 * Builds an instance through the type's no-argument constructor; any reflection failure, such as a
 * missing or inaccessible constructor, becomes an IllegalStateException that carries the cause.
 */
package com.wellevia.android.library.crashsdk.javacrash.test.proxy;

/** Makes the plain object a proxy test wraps. */
public final class ProxyFactory {
    private ProxyFactory() {
    }

    public static <T> T create(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
