/*
 * Shared handling for the login observers that report to the game. Subclasses fix the server login
 * type and the source. A success is recorded and then dispatched through LoginResultHandler. A
 * failure is recorded and then handed to onLoginError, which subclasses may override to send it
 * somewhere else.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.utils.ConvertUtil;

/**
 * A login a game started. Its outcome is recorded; a logged-in account goes on through
 * LoginResultHandler.dispatchLogin, and an error to onLoginError.
 */
abstract class GameLoginObserver extends BaseObserver<LoginBean> {

    /**
     * Used only for the failure record, because a failed login has no LoginBean to give its type.
     */
    private final int mServerType;
    /**
     * "user" or "token", as the subclass passes it; it goes into both the success and the failure
     * record.
     */
    private final String mSource;

    GameLoginObserver(Context context, int serverType, String source) {
        super(context);
        mServerType = serverType;
        mSource = source;
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        // Recorded before dispatch, so the event is logged even if dispatchLogin throws.
        LoginRecordManager.getInstance().recordLoginSuccess(ConvertUtil.getLoginTypeName(loginBean.getLoginType()),
                loginBean.getUid(), mSource);
        LoginResultHandler.dispatchLogin(mContext, loginBean);
    }

    @Override
    protected void onError(int code, String msg) {
        // The reason joins code and message: code 1001 with "expired" gives "1001:expired".
        LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(mServerType), mSource, code + ":" + msg);
        onLoginError(code, msg);
    }

    /**
     * By default the game's login callback hears the failure, as GamePlatformApi.loginByGame
     * reports it.
     */
    protected void onLoginError(int code, String msg) {
        // The callback and login method are read from the session when the error arrives. If no
        // callback is set, the failure is only recorded.
        IGlobalSdkAPICallback.ILoginCallback callback = SdkSessionManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onLoginFail(code, msg, SdkSessionManager.getInstance().getLoginMethod());
        }
    }
}
