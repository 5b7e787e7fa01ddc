/*
 * Single entry point that runs VersionUpgradeManager.upgrade on the base path and catches any
 * Exception it throws, so a failed cleanup does not stop the caller.
 */
package com.wellevia.android.library.crashsdk.storage;

import android.content.Context;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.upgrade.VersionUpgradeManager;

/**
 * Prepares the storage base path once, before the crash root is appended to it: folders left there
 * by earlier SDK layouts are removed. Runs in a static initializer, so it never throws.
 */
public final class BasePathInitializer {
    private static final Logger2 LOGGER = Logger2.getLogger("CrashSDK.BasePathInitializer");

    private BasePathInitializer() {
    }

    public static void init(Context context, String basePath) {
        try {
            VersionUpgradeManager.upgrade(context, basePath);
        } catch (Exception e) {
            LOGGER.e("init failed", e);
        }
    }
}
