/*
 * Carries the arguments of one new guest login through reCAPTCHA and any retries. A captcha
 * failure opens a retry dialog. A pass sends the ticket and random string to NetApi.newGuestLogin.
 * Its observer gets the game callback and passes server errors to GuestCaptchaErrorCallback. Both
 * retry paths call newGuestLoginByGame again with isFirst false and these same fields.
 */
package com.wellevia.global.core.platform.core;

import android.content.Context;

import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.NewGuestLoginObserver;
import com.wellevia.global.core.utils.ErrorDialogUtil;

/**
 * reCAPTCHA callback for new guest login, holding thirdType and deviceToken as passed by
 * newGuestLoginByGame.
 */
class NewGuestCaptchaCallback implements RecaptchaManager.RecaptchaListener {

    /**
     * The fields are final and are read by the retry listeners through this instance, so every
     * retry reuses the first call's values.
     */
    final Context context;
    final String thirdType;
    final String deviceToken;
    final IGlobalSdkAPICallback.INewGuestLoginCallback callback;

    NewGuestCaptchaCallback(Context context, String thirdType, String deviceToken, IGlobalSdkAPICallback.INewGuestLoginCallback callback) {
        this.context = context;
        this.thirdType = thirdType;
        this.deviceToken = deviceToken;
        this.callback = callback;
    }

    @Override
    public void onVerifyFailure(String code, String errorMsg) {
        Logger2.warn("---GamePlatform---newGuestLoginByGame verifyWithRecaptcha fail: code:" + code + "  errorMsg:" + errorMsg);
        CaptchaFailRetryOnClick retry = new CaptchaFailRetryOnClick(this);
        // The captcha code is only logged. The dialog always receives -1, so the code string is
        // never parsed as a number.
        ErrorDialogUtil.showRetryDialog(
                context,
                -1, errorMsg, retry);
    }

    @Override
    public void onVerifySuccess(String ticket, String randStr) {
        // Sends thirdType then deviceToken. Server errors go to a retry dialog through
        // GuestCaptchaErrorCallback.
        NetApi.newGuestLogin(context, thirdType, deviceToken,
                ticket, randStr, new NewGuestLoginObserver(context, callback, new GuestCaptchaErrorCallback(this)));
    }
}
