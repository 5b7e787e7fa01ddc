/*
 * Two helpers around the login screens. One reads the accounts stored on the device off the main
 * thread with RxJava and hands them back on the main looper. The other parks the legal-terms
 * callback in the session and then opens that screen in ActivityLogin.
 */
package com.wellevia.global.core.platform;

import android.content.Context;

import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.FragmentLegalTerms;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PlatformHelper {

    /**
     * Reads the accounts stored on the device on an IO thread; the callback hears them on the
     * context's main thread.
     */
    public static void getDeviceTokens(Context context, IGlobalSdkAPICallback.IGetDeviceTokenCallback callback) {
        // If the read fails, the error is only logged and callback hears nothing. The subscription
        // is not kept, so it cannot be cancelled once started.
        Single.fromCallable(() -> AccountDbHelper.getInstance().getAccounts())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.from(context.getMainLooper()))
                .subscribe(callback::onSuccess, e -> Logger2.error("---GamePlatform---getDeviceTokens failed: " + e));
    }

    /**
     * Opens the legal terms screen, which tells callback when the player agrees.
     */
    public static void showLegalTerms(Context context, FragmentLegalTerms.LegalTermsCallback callback) {
        SdkSessionManager.getInstance().setLegalTermsCallback(callback);
        context.startActivity(ActivityLogin.getIntent(context, FragmentLegalTerms.class, null));
    }
}
