/*
 * Runs the third-party login SDK for the login type that serverType converts to. Only after the
 * player authorizes does it go on to the server call that each public method hands to authorize: a
 * login, a bind or a check of the third-party account. authorize stores the result as the
 * session's ThirdInfo before that next step runs, so the step and later calls read the same
 * authorization. A failed or cancelled authorization goes to the given ErrorCallback, told apart
 * by codes 102 and 101. bindPhone needs no authorization; it parks its listener in the session and
 * opens the phone screen.
 */
package com.wellevia.global.core.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.CheckThirdUserObserver;
import com.wellevia.global.core.net.observer.ThirdBindObserver;
import com.wellevia.global.core.net.observer.ThirdLoginObserver;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.login.ThirdLoginListener;
import com.wellevia.global.login.ThirdLoginManager;
import com.wellevia.global.login.ThirdLoginResult;

/**
 * Game calls that need the player's authorization first: with the third-party login SDK, or on
 * the phone screens. A third-party authorization becomes the session's ThirdInfo, so the next call
 * of the same type can reuse it.
 */
public class AuthPlatform {

    /**
     * These codes go to the ErrorCallback; thirdLogin compares against AUTH_CANCEL to turn a
     * cancelled authorization into onLoginCancel rather than a failure.
     */
    private static final int AUTH_CANCEL = 101;
    private static final int AUTH_FAIL = 102;

    /**
     * Logs in with a third-party account. After authorization, the server login's result goes to
     * ThirdLoginObserver. An authorization that fails or is cancelled goes straight to the
     * session's login callback.
     */
    public static void thirdLogin(final Context context, final int serverType) {
        authorize(context, serverType,
                thirdInfo -> NetApi.thirdLogin(context, serverType, thirdInfo, new ThirdLoginObserver(context, serverType)),
                (code, msg) -> {
                    // The callback is read when the authorization ends, not when thirdLogin is
                    // called, so whichever callback the session holds at that moment hears it;
                    // with none set, the result is dropped.
                    IGlobalSdkAPICallback.ILoginCallback callback = SdkSessionManager.getInstance().getLoginCallback();
                    if (callback == null) {
                        return;
                    }
                    if (code == AUTH_CANCEL) {
                        callback.onLoginCancel();
                    } else {
                        // A failure carries code 102, the SDK's message and the session's current
                        // login method.
                        callback.onLoginFail(code, msg, SdkSessionManager.getInstance().getLoginMethod());
                    }
                });
    }

    /**
     * Binds the authorized third-party account to the account uid that deviceToken logs in.
     */
    public static void bindThird(final Context context, final int serverType, final String deviceToken, final String uid,
                                 final IGlobalSdkAPICallback.IThirdBindCallback callback) {
        // deviceToken and uid go to the server unchanged; a failed or cancelled authorization
        // reaches callback.onBindFail with 102 or 101.
        authorize(context, serverType,
                thirdInfo -> NetApi.bindThird(context, deviceToken, uid, serverType, thirdInfo, new ThirdBindObserver(context, callback)),
                callback::onBindFail);
    }

    public static void checkThirdUser(final Context context, final int serverType,
                                      final IGlobalSdkAPICallback.ICheckThirdUserCallback callback) {
        // The session user's token is read only after authorization succeeds, so the user held in
        // the session at that moment is the one the check is sent for.
        authorize(context, serverType,
                thirdInfo -> NetApi.checkThirdUser(context, serverType, SdkSessionManager.getInstance().getUserInfo().getToken(),
                        thirdInfo, new CheckThirdUserObserver(context, callback)),
                callback::onFail);
    }

    /**
     * Opens the phone screen in bind mode; the listener hears the bound account or the cancel.
     */
    public static void bindPhone(Context context, FragmentPhone.PhoneResultListener listener) {
        // Set before startActivity, so the listener is already in the session when the screen
        // opens.
        SdkSessionManager.getInstance().setPhoneResultListener(listener);
        Bundle bundle = new Bundle();
        // IS_LOGIN false puts the phone screen in bind mode instead of login mode.
        bundle.putBoolean(FragmentPhone.IS_LOGIN, false);
        context.startActivity(ActivityPhone.getIntent(context, FragmentPhone.class, bundle));
    }

    private interface AuthorizedCallback {
        void onAuthorized(ThirdInfo thirdInfo);
    }

    /**
     * A failed authorization ends in failed with 102, a cancelled one with 101.
     */
    private static void authorize(Context context, int serverType, final AuthorizedCallback authorized,
                                  final IGlobalSdkAPICallback.ErrorCallback failed) {
        // context must be an Activity, or the cast throws ClassCastException. serverType goes
        // through ConvertUtil.toThirdLoginType to name the SDK's login type.
        ThirdLoginManager.getInstance().login((Activity) context, ConvertUtil.toThirdLoginType(serverType), new ThirdLoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginResult result) {
                ThirdInfo thirdInfo = ConvertUtil.toThirdInfo(result);
                // Stored before the callback runs, so the session already holds this authorization
                // for the server call and for later calls.
                SdkSessionManager.getInstance().setThirdInfo(thirdInfo);
                authorized.onAuthorized(thirdInfo);
            }

            @Override
            public void onLoginFail(Throwable e) {
                // e.getMessage() may be null, which string concatenation writes as "null".
                failed.onError(AUTH_FAIL, "third_auth_fail : " + e.getMessage());
            }

            @Override
            public void onLoginCancel() {
                failed.onError(AUTH_CANCEL, "third_auth_cancel");
            }
        });
    }
}
