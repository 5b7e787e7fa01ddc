/*
 * Handles the bind answer by taking the returned account as the current one. The account is stored
 * in the session and on the device, then reported to the game.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;

/**
 * A third-party bind: the bound account replaces the session's user and its stored row, then the
 * game's callback hears its uid and token.
 */
public class ThirdBindObserver extends BaseObserver<LoginBean> {

    private final IGlobalSdkAPICallback.IThirdBindCallback mCallback;

    public ThirdBindObserver(Context context, IGlobalSdkAPICallback.IThirdBindCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected String setTag() {
        return mContext.toString();
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        SdkSessionManager.getInstance().saveLoginInfo(loginBean);
        AccountDbHelper.getInstance().saveAccount(loginBean);
        // uid and token are read back from the session after saveLoginInfo, so the game hears what
        // the session now holds. This depends on the save coming first.
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        mCallback.onBindSuccess(userInfo.getUid(), userInfo.getToken());
    }

    @Override
    protected void onError(int code, String msg) {
        // Failures, network ones included, leave the session and the stored account untouched.
        mCallback.onBindFail(code, msg);
    }
}
