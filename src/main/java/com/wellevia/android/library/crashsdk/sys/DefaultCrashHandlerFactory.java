/*
 * Creates handlers by reflection, so handler classes can keep their constructors private.
 */
package com.wellevia.android.library.crashsdk.sys;

import java.lang.reflect.Constructor;

/** Builds handlers through their private no-argument constructors. */
public class DefaultCrashHandlerFactory implements CrashHandlerFactory {
    @Override
    public CrashHandler create(Class<? extends CrashHandler> type) {
        try {
            Constructor<? extends CrashHandler> constructor = type.getDeclaredConstructor();
            // Without this, a private constructor would throw IllegalAccessException. A missing
            // no-argument constructor, an abstract class or a constructor that throws all end as
            // IllegalStateException, with the cause kept.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
