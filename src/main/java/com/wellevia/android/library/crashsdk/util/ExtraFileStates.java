/*
 * Formats the extra file's state as a JSON string, and captures the main thread's stack as text.
 */
package com.wellevia.android.library.crashsdk.util;

import android.os.Looper;

import com.wellevia.android.library.crashsdk.sys.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExtraFileStates {
    private ExtraFileStates() {
    }

    public static String build(String path, Constant.ExtraFileErrorState state) {
        return build(path, state, "");
    }

    /** The state of the extra file as the environment sends it: {"path", "state", "msg"}. */
    public static String build(String path, Constant.ExtraFileErrorState state, String msg) {
        try {
            // Null path or msg become empty strings. state must not be null, since its getState()
            // is called. Example: ("/a", s, null) gives {"path":"/a","state":…,"msg":""}.
            return new JSONObject()
                    .put("path", path == null ? "" : path)
                    .put("state", state.getState())
                    .put("msg", msg == null ? "" : msg)
                    .toString();
        } catch (JSONException e) {
            // A JSON error gives an empty string rather than an exception.
            return "";
        }
    }

    public static String getMainThreadStack() {
        StringBuilder sb = new StringBuilder();
        // Snapshot of wherever the main thread is at this moment, one tab-indented "at frame" line
        // per frame.
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }
}
