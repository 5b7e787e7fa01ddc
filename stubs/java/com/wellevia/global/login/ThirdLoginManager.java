/*
 * Stand-in for the third-party login module (com.wellevia.global.login), which is not published:
 * login authorizes the device's player with the provider named by the type, on the main looper.
 * The player's id with a provider is made from the type and the device, so it stays the same;
 * each authorization gets a new access token.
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

    public static ThirdLoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, String type, ThirdLoginListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = type + "-" + UUID.nameUUIDFromBytes((type + "/" + device).getBytes(StandardCharsets.UTF_8));
        ThirdLoginResult result = new ThirdLoginResult(type, openId, UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoginSuccess(result));
    }
}
