/*
 * Turns a server error from the new guest login into a retry dialog. Its retry listener reads the
 * context, tokens and callback back through the shared captcha callback and restarts the login.
 */
package com.wellevia.global.core.platform.core;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.utils.ErrorDialogUtil;

class GuestCaptchaErrorCallback implements IGlobalSdkAPICallback.ErrorCallback {

    final NewGuestCaptchaCallback captchaCallback;

    GuestCaptchaErrorCallback(NewGuestCaptchaCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        GuestRetryOnClick retry = new GuestRetryOnClick(this);
        ErrorDialogUtil.showRetryDialog(captchaCallback.context, errorCode, errorMsg, retry);
    }
}
