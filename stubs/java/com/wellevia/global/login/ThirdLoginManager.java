/*
 * Stand-in for the third-party login module (com.wellevia.global.login), which is not published:
 * login authorizes the device's player with the provider named by the type, on the main looper.
 * The player's id with a provider is made from the type and the device, so it stays the same;
 * each authorization gets a new access token. A login with no provider named (a null or empty
 * type) fails, as it cannot be authorized. A test can make the next authorization fail or be
 * cancelled by the player.
 */
package com.wellevia.global.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ThirdLoginManager {
    private static final ThirdLoginManager INSTANCE = new ThirdLoginManager();

    private Throwable nextFailure;
    private boolean nextCancel;

    public static ThirdLoginManager getInstance() {
        return INSTANCE;
    }

    public void failNext(Throwable failure) {
        nextFailure = failure;
    }

    public void cancelNext() {
        nextCancel = true;
    }

    public void login(Activity activity, String type, ThirdLoginListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = type + "-" + UUID.nameUUIDFromBytes((type + "/" + device).getBytes(StandardCharsets.UTF_8));
        ThirdLoginResult result = new ThirdLoginResult(type, openId, UUID.randomUUID().toString());
        Throwable failure = type == null || type.isEmpty()
                ? new IllegalArgumentException("no login provider named") : nextFailure;
        boolean cancel = nextCancel;
        nextFailure = null;
        nextCancel = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancel) {
                listener.onLoginCancel();
            } else if (failure != null) {
                listener.onLoginFail(failure);
            } else {
                listener.onLoginSuccess(result);
            }
        });
    }
}
