/*
 * Converts between objects and JSON with one shared Moshi instance that has no custom adapters.
 */
package com.wellevia.android.library.crashsdk.util;

import com.squareup.moshi.Moshi;

public final class JsonUtils {
    private static final Moshi MOSHI = new Moshi.Builder().build();

    private JsonUtils() {
    }

    /** The object the JSON describes, or null when it is not valid JSON of that class. */
    public static <T> T fromJson(Class<T> type, String json) {
        try {
            // Any exception, from malformed text to a type mismatch, becomes null instead of
            // reaching the caller.
            return MOSHI.adapter(type).fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String toJson(Class<T> type, T value) {
        return MOSHI.adapter(type).toJson(value);
    }
}
