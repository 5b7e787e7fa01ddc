/*
 * Turns the answer to a deletion request into the game's success or failure call, with no data of
 * its own.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.net.observer.base.BaseObserver;

/**
 * An account deletion; the game's callback hears how it ended.
 */
public class DeleteAccountObserver extends BaseObserver<Object> {

    private final IGlobalSdkAPICallback.IDelAccountCallback mCallback;

    public DeleteAccountObserver(Context context, IGlobalSdkAPICallback.IDelAccountCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(Object data) {
        // The answer's data is ignored; code 0 alone means the deletion succeeded.
        mCallback.onSuccess();
    }

    @Override
    protected void onError(int code, String msg) {
        // Network failures arrive here as NETWORK_ERROR along with server codes.
        mCallback.onFail(code, msg);
    }
}
