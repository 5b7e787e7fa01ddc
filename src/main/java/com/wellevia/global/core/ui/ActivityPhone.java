/*
 * Uses ActivityLogin's intent format with ActivityPhone as the host, and picks a translucent theme
 * from the same bundle before the window is created.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellevia.global.base.ui.BaseFragment;

/**
 * Hosts the phone and email screens and the QR scan; a bundle with
 * "activity_phone_transparent_key" true makes the window see-through.
 */
public class ActivityPhone extends ActivityLogin {

    public static Intent getIntent(Context context, Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        return createIntent(context, ActivityPhone.class, fragmentClass, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getScreenBundle();
        // setTheme has to come before super.onCreate, which sets up the screen; a null bundle or a
        // missing key keeps the default theme.
        if (bundle != null && bundle.getBoolean("activity_phone_transparent_key")) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
    }
}
