package com.wellevia.global.core.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentAccountRecovery;
import com.wellevia.global.core.utils.ConvertUtil;

/**
 * The steps after the server has logged a player in.
 */
public class LoginResultHandler {

    /**
     * As GamePlatformApi.loginByMobilePhone routes its login: a deleted account goes to recovery,
     * privacy terms still to agree are asked first, any other login succeeds.
     */
    public static void dispatchLogin(Context context, LoginBean loginBean) {
        if (loginBean.getClientDeleted() == 1) {
            onAccountDeleted(context, loginBean);
        } else if (!TextUtils.isEmpty(loginBean.getUserPrivacyContent())) {
            showPrivacy(context, loginBean);
        } else {
            handleLoginSuccess(context, loginBean);
        }
    }

    /**
     * Ends every login: the account becomes the session's user, is stored on the device, and the
     * game hears its uid, the channel and the game's name of its login type.
     */
    public static void handleLoginSuccess(Context context, LoginBean loginBean) {
        SdkSessionManager.getInstance().saveLoginInfo(loginBean);
        AccountDbHelper.getInstance().saveAccount(loginBean);
        IGlobalSdkAPICallback.ILoginCallback callback = SdkSessionManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onLoginSuccess(loginBean.getUid(), Constant.getChannelId(context),
                    ConvertUtil.toThirdLoginType(loginBean.getLoginType()));
        }
    }

    /**
     * Opens the recovery screen of an account waiting for deletion.
     */
    public static void onAccountDeleted(Context context, LoginBean loginBean) {
        Bundle bundle = new Bundle();
        bundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
        bundle.putString("recovery_account_uid", loginBean.getUid());
        bundle.putString("recovery_account_token", loginBean.getToken());
        bundle.putBoolean("recovery_account_from_ui", false);
        context.startActivity(ActivityLogin.getIntent(context, FragmentAccountRecovery.class, bundle));
    }

    /**
     * Asks the player to agree to the account's privacy terms: agreeing ends the login, refusing
     * tells the game onDisagreePrivacy.
     */
    public static void showPrivacy(final Context context, final LoginBean loginBean) {
        new AlertDialog.Builder(context)
                .setMessage(loginBean.getUserPrivacyContent())
                .setPositiveButton(ResourceUtil.getString(context, "global_lib_privacy_agree"),
                        (dialog, which) -> handleLoginSuccess(context, loginBean))
                .setNegativeButton(ResourceUtil.getString(context, "global_lib_privacy_disagree"), (dialog, which) -> {
                    IGlobalSdkAPICallback.ILoginCallback callback = SdkSessionManager.getInstance().getLoginCallback();
                    if (callback != null) {
                        callback.onDisagreePrivacy();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
