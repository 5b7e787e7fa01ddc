/*
 * Handles the answer that creates a new guest account. Unlike the GameLoginObserver subclasses, it
 * records no analytics event and does not go through LoginResultHandler. It stores the account
 * itself and hands only the uid and token to the game.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;

/**
 * A new guest account: it becomes the session's user and is stored on the device before the
 * game's callback hears of it; errors go to errorCallback.
 */
public class NewGuestLoginObserver extends BaseObserver<LoginBean> {

    private final IGlobalSdkAPICallback.INewGuestLoginCallback mCallback;
    private final IGlobalSdkAPICallback.ErrorCallback mErrorCallback;

    public NewGuestLoginObserver(Context context, IGlobalSdkAPICallback.INewGuestLoginCallback callback,
                                 IGlobalSdkAPICallback.ErrorCallback errorCallback) {
        super(context);
        mCallback = callback;
        mErrorCallback = errorCallback;
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        // The session is updated before the row is saved and before the callback runs, so a
        // callback that reads the session already sees the new guest.
        SdkSessionManager.getInstance().saveLoginInfo(loginBean);
        AccountDbHelper.getInstance().saveAccount(loginBean);
        mCallback.onSuccess(loginBean.getUid(), loginBean.getToken());
    }

    @Override
    protected void onError(int code, String msg) {
        // Server and network errors, NETWORK_ERROR included, go straight to the error callback,
        // and no stored state changes.
        mErrorCallback.onError(code, msg);
    }
}
