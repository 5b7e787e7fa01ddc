/*
 * Result of one crash upload: the parsed server answer, or text describing the failure.
 */
package com.wellevia.android.library.crashsdk.net;

import com.wellevia.android.library.crashsdk.net.json.ResponseJSON;

public interface ReportCallback {
    void onSuccess(ResponseJSON message);

    void onFailure(String message);
}
