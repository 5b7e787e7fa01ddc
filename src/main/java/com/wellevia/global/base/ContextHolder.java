/*
 * Stores the host Application in a static field for code that has no context of its own.
 */
package com.wellevia.global.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the host application, so SDK code without a context of its own can reach one.
 */
public class ContextHolder {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        // Null until init() has run.
        return sApplication;
    }
}
