/*
 * Asks whether to keep an account that is waiting for deletion, reading all its data from the
 * bundle of the screen before it. Confirm sends the bundle's uid and token to
 * NetApi.recoverAccount, and a successful answer goes through the same login handling as any login
 * before the screen closes. Cancel and the back key share onBackPressed.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.ui.base.BaseConfirmFragment;

/**
 * Offers to keep an account waiting for deletion: "recovery_account_hint_text" says until when,
 * "recovery_account_uid" and "recovery_account_token" name it. Keeping it recovers it on the
 * server and logs it in. Cancel goes back to the screen it came from ("recovery_account_from_ui"),
 * or closes and the game hears the login cancelled.
 */
public class FragmentAccountRecovery extends BaseConfirmFragment {

    @Override
    protected void onInitData() {
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    @Override
    protected void setUpView() {
        // The content line is the only one taken from the bundle; the title and the button text
        // come from the SDK's string resources.
        setConfirm(ResourceUtil.getString(mActivity, "global_lib_recovery_title"),
                getPreviousBundle().getString("recovery_account_hint_text"),
                ResourceUtil.getString(mActivity, "global_lib_recovery_ensure"));
        setCancelListener(v -> onBackPressed());
        setConfirmListener(v -> recover());
    }

    private void recover() {
        Bundle bundle = getPreviousBundle();
        // A null uid or token is passed on as it is; the server's answer decides what happens.
        NetApi.recoverAccount(mActivity, bundle.getString("recovery_account_uid"), bundle.getString("recovery_account_token"),
                new BaseObserver<LoginBean>(mActivity) {
                    @Override
                    protected String setTag() {
                        return FragmentAccountRecovery.this.toString();
                    }

                    @Override
                    protected void onSuccess(LoginBean loginBean) {
                        // The login result is handled before the screen closes, so the session
                        // already holds the account when the game sees it.
                        LoginResultHandler.handleLoginSuccess(mActivity, loginBean);
                        finishSelf();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // On a network failure the player gets the general prompt text; for any
                        // other error the server's own message is shown. The screen stays open, so
                        // the player can try again.
                        ToastUtil.show(code == NETWORK_ERROR ? ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint") : msg);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // A missing flag reads as false, so without it the game is told the login was cancelled.
        if (getPreviousBundle().getBoolean("recovery_account_from_ui")) {
            goBack();
            return;
        }
        // Without a registered callback the screen just closes and the game hears nothing.
        IGlobalSdkAPICallback.ILoginCallback callback = SdkSessionManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onLoginCancel();
        }
        finishSelf();
    }
}
