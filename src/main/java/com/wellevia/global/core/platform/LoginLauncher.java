/*
 * Starts the SDK's phone or email screen and its migration-code or share-code screen. Before each
 * start it parks the listener that will hear the result in the session, since the intents built
 * here carry only flags and a type. The phone variants differ only in IS_LOGIN and IS_EMAIL, and
 * the code variants differ only in their type. saveThirdLoginResult keeps a third-party
 * authorization as the session's ThirdInfo, for a bind to read back.
 */
package com.wellevia.global.core.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.ui.ActivityMigrationCodeLogin;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.login.ThirdLoginResult;

/**
 * Opens the SDK's login screens; each tells its listener, held by the session, how the login ended.
 */
public class LoginLauncher {

    /**
     * Logs in by phone number: isLogin true, isEmail false.
     */
    public static void startPhoneLogin(Context context, FragmentPhone.PhoneResultListener listener) {
        startPhoneScreen(context, listener, true, false);
    }

    public static void startEmailLogin(Context context, FragmentPhone.PhoneResultListener listener) {
        startPhoneScreen(context, listener, true, true);
    }

    /**
     * The phone screen, to log in (isLogin) or to bind the session's account, by phone number or
     * by email (isEmail).
     */
    public static void startPhoneScreen(Context context, FragmentPhone.PhoneResultListener listener,
                                        boolean isLogin, boolean isEmail) {
        // Set before startActivity, so the listener is already in the session when the screen
        // opens.
        SdkSessionManager.getInstance().setPhoneResultListener(listener);
        Bundle bundle = new Bundle();
        bundle.putBoolean(FragmentPhone.IS_LOGIN, isLogin);
        bundle.putBoolean(FragmentPhone.IS_EMAIL, isEmail);
        context.startActivity(ActivityPhone.getIntent(context, FragmentPhone.class, bundle));
    }

    /**
     * showLoading: a progress dialog while the code is checked.
     */
    public static void startMigrationCodeLogin(Activity activity, boolean showLoading,
                                               ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        startCodeLogin(activity, ActivityMigrationCodeLogin.TYPE_MIGRATION_CODE, showLoading, listener);
    }

    public static void startShareCodeLogin(Activity activity, boolean showLoading,
                                           ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        startCodeLogin(activity, ActivityMigrationCodeLogin.TYPE_SHARE_CODE, showLoading, listener);
    }

    /**
     * Both code screens share one activity; type picks the screen's title and which server call
     * checks the code.
     */
    private static void startCodeLogin(Activity activity, int type, boolean showLoading,
                                       ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        SdkSessionManager.getInstance().setMCodeLoginListener(listener);
        activity.startActivity(ActivityMigrationCodeLogin.getIntent(activity, type, showLoading));
    }

    /**
     * Keeps a third-party authorization as the session's ThirdInfo; thirdType is the game's name
     * of its login type.
     */
    public static void saveThirdLoginResult(String thirdType, ThirdLoginResult result) {
        // Only the result's openId and token are kept, under thirdType; a null result throws
        // NullPointerException here.
        SdkSessionManager.getInstance().setThirdInfo(new ThirdInfo(thirdType, result.getOpenId(), result.getToken()));
    }
}
