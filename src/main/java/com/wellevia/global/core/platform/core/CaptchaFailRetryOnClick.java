package com.wellevia.global.core.platform.core;

import android.content.DialogInterface;

/**
 * Retries new guest login after captcha failure. It passes deviceToken before thirdType, as
 * newGuestLoginByGame expects.
 */
class CaptchaFailRetryOnClick implements DialogInterface.OnClickListener {

    final NewGuestCaptchaCallback captchaCallback;

    CaptchaFailRetryOnClick(NewGuestCaptchaCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GamePlatformApi.newGuestLoginByGame(captchaCallback.context,
                captchaCallback.deviceToken, captchaCallback.thirdType, false, captchaCallback.callback);
    }
}
