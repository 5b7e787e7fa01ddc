/*
 * A guest login whose failures go to the error callback given by the caller, after being recorded.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;

/**
 * A guest login; errors go to errorCallback.
 */
public class GuestLoginObserver extends GameLoginObserver {

    private final IGlobalSdkAPICallback.ErrorCallback mErrorCallback;

    public GuestLoginObserver(Context context, IGlobalSdkAPICallback.ErrorCallback errorCallback) {
        // Server type 0 only names the failure record; the source is "user".
        super(context, 0, "user");
        mErrorCallback = errorCallback;
    }

    @Override
    protected void onLoginError(int code, String msg) {
        // Replaces the default, so the game's login callback never hears guest failures; successes
        // still go through LoginResultHandler.
        mErrorCallback.onError(code, msg);
    }
}
