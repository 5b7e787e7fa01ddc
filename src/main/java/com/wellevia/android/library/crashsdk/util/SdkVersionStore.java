/*
 * Reads and saves an int layout version in the SDK's private preferences file.
 */
package com.wellevia.android.library.crashsdk.util;

import android.content.Context;

/** The SDK layout version the app's crash folders were last upgraded to. */
public final class SdkVersionStore {
    private static final String PREFS = "com.platform.crashsdk";
    private static final String KEY_VERSION = "sdk_version";

    private SdkVersionStore() {
    }

    public static int getVersion(Context context) {
        // Gives 0 before any version has been saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_VERSION, 0);
    }

    public static void saveVersion(Context context, int version) {
        // apply() returns before the disk write, yet getVersion sees the new value at once through
        // the in-memory preferences.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_VERSION, version).apply();
    }
}
