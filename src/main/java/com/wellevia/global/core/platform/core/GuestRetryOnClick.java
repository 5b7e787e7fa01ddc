package com.wellevia.global.core.platform.core;

import android.content.DialogInterface;

/**
 * Retries new guest login after a server error. It passes deviceToken before thirdType, as
 * newGuestLoginByGame expects.
 */
class GuestRetryOnClick implements DialogInterface.OnClickListener {

    final GuestCaptchaErrorCallback errorCallback;

    GuestRetryOnClick(GuestCaptchaErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NewGuestCaptchaCallback captchaCallback = errorCallback.captchaCallback;
        GamePlatformApi.newGuestLoginByGame(captchaCallback.context,
                captchaCallback.deviceToken, captchaCallback.thirdType, false, captchaCallback.callback);
    }
}
