package com.wellevia.global.core.platform;

import android.content.Context;
import android.os.Bundle;

import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentPhone;

/**
 * Opens the SDK's login screens; each tells its listener, held by the session, how the login ended.
 */
public class LoginLauncher {

    public static void startPhoneLogin(Context context, FragmentPhone.PhoneResultListener listener) {
        SdkSessionManager.getInstance().setPhoneResultListener(listener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fragment_phone_is_login", true);
        context.startActivity(ActivityPhone.getIntent(context, FragmentPhone.class, bundle));
    }
}
