/*
 * Forwards the server's bound flag to the game's check callback, and any error with its code and
 * message.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.net.observer.base.BaseObserver;

/**
 * Whether a third-party account is bound to any account.
 */
public class CheckThirdUserObserver extends BaseObserver<Boolean> {

    private final IGlobalSdkAPICallback.ICheckThirdUserCallback mCallback;

    public CheckThirdUserObserver(Context context, IGlobalSdkAPICallback.ICheckThirdUserCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected String setTag() {
        // The context's toString names the calling screen in the net log.
        return mContext.toString();
    }

    @Override
    protected void onSuccess(Boolean bound) {
        // bound is passed through as is, so it is null if the answer carried no data.
        mCallback.onSuccess(bound);
    }

    @Override
    protected void onError(int code, String msg) {
        mCallback.onFail(code, msg);
    }
}
