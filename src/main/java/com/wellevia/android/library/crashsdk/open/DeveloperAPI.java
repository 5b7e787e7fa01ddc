/*
 * Holds public static settings only; the private constructor stops anyone from creating an
 * instance.
 */
package com.wellevia.android.library.crashsdk.open;

/** Settings a game may change before initCrashSDK. */
public final class DeveloperAPI {
    /** Keeps the crash files under the app's external files dir instead of its internal one. */
    public static boolean sExternalPath = false;

    private DeveloperAPI() {
    }
}
