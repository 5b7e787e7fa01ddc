/*
 * Each request ends in exactly one of these calls: a code and message, or the data.
 */
package com.wellevia.android.library.crashsdk.net;

public interface NetCallback<T> {
    void onFailure(int resultCode, String errMsg);

    void onSuccess(T data);
}
