/*
 * Stand-in for Firebase Crashlytics, which Maven Central does not serve: the custom keys a crash
 * report would carry, kept in memory.
 */
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new ConcurrentHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        // Unbounded here; Crashlytics keeps at most 64 keys, values up to 1 kB.
        customKeys.put(key, value);
    }

    /** What a crash report would carry under the key; null when it was never set. */
    public String getCustomKey(String key) {
        return customKeys.get(key);
    }
}
