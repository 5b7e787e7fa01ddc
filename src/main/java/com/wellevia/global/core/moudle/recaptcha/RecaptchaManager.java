/*
 * Runs the SafetyNet reCAPTCHA check and reports its end to a listener once per call.
 * verifyWithRecaptcha reads the site key and shows the dialog if asked. It then starts the check,
 * and when the Task completes it dismisses the dialog and passes on either the token with its key
 * or a failure.
 */
package com.wellevia.global.core.moudle.recaptcha;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.safetynet.SafetyNet;
import com.wellevia.global.base.update.config.AppConfig;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.utils.DialogUtil;

/**
 * The reCAPTCHA check before a guest account is made, with the game's site key from the SDK's
 * settings. showLoading shows a progress dialog until the check ends.
 */
public class RecaptchaManager {

    /**
     * The failure code of a check that did not pass.
     */
    private static final String VERIFY_FAILED = "-1";

    /**
     * Each call to verifyWithRecaptcha ends in exactly one of these two methods.
     */
    public interface RecaptchaListener {
        /**
         * token: the check's token; siteKey: the key it was made for. Both go to the server.
         */
        void onVerifySuccess(String token, String siteKey);

        /**
         * code: a decimal integer.
         */
        void onVerifyFailure(String code, String msg);
    }

    public static void verifyWithRecaptcha(Activity activity, boolean showLoading, final RecaptchaListener listener) {
        final String siteKey = AppConfig.getConfigValue(activity, "recaptchaSiteKey");
        final Dialog loading = showLoading ? DialogUtil.showLoading(activity) : null;
        // The completion listener is added without an executor, so Play services calls it on the
        // main thread, where the dialog may be dismissed.
        SafetyNet.getClient(activity).verifyWithRecaptcha(siteKey).addOnCompleteListener(task -> {
            // The dialog is dismissed before either outcome reaches the listener.
            if (loading != null) {
                loading.dismiss();
            }
            if (task.isSuccessful()) {
                listener.onVerifySuccess(task.getResult().getTokenResult(), siteKey);
            } else {
                Logger2.warn("---Recaptcha--- check failed: " + task.getException());
                // Every failure reports VERIFY_FAILED, whatever its cause; String.valueOf turns a
                // null exception message into the text "null".
                listener.onVerifyFailure(VERIFY_FAILED, String.valueOf(task.getException().getMessage()));
            }
        });
    }
}
