/*
 * A stored account's login, recorded with source "token", whose failures go to the caller's error
 * callback instead of the game's login callback.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;

/**
 * A stored account's token login, of server login type serverType; errors go to errorCallback.
 */
public class TokenLoginObserver extends GameLoginObserver {

    private final IGlobalSdkAPICallback.ErrorCallback mErrorCallback;

    public TokenLoginObserver(Context context, int serverType, IGlobalSdkAPICallback.ErrorCallback errorCallback) {
        // The source "token" keeps these records apart from logins the player started.
        super(context, serverType, "token");
        mErrorCallback = errorCallback;
    }

    @Override
    protected void onLoginError(int code, String msg) {
        // Successes still dispatch through LoginResultHandler; only failures go here.
        mErrorCallback.onError(code, msg);
    }
}
