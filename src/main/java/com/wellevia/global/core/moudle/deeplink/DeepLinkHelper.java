/*
 * init registers a one-shot lifecycle listener on the application; the first activity created
 * after that hands over its intent data, and the listener removes itself. getDeepLink then returns
 * that Uri, or null before such an activity exists or when it was opened without data.
 */
package com.wellevia.global.core.moudle.deeplink;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.base.utils.Logger2;

/**
 * Keeps the deep link that opened the game: the data of the first activity created after init.
 */
public class DeepLinkHelper {

    private static Uri sDeepLink;

    public static void init() {
        // Clears any earlier link, so a second init does not keep a stale one.
        sDeepLink = null;
        // The cast needs ContextHolder to hold the Application itself; any other context throws
        // ClassCastException.
        Application application = (Application) ContextHolder.getContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Unregistering first means later activities leave the saved link untouched.
                application.unregisterActivityLifecycleCallbacks(this);
                sDeepLink = activity.getIntent().getData();
                Logger2.log("DeepLinkHelper deep link = " + sDeepLink);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Uri getDeepLink() {
        return sDeepLink;
    }
}
