/*
 * Counts how many of the app's activities are currently started by listening to Application
 * lifecycle events, and treats a count of zero as the app being in the background. When an
 * activity stop brings the count to zero, the session's phone-login flag is cleared, the same flag
 * the login callback wrapper resets. registerLifecycleCallbacks must run before isInBackground
 * gives meaningful answers. Registering twice adds a second listener, so each start and stop then
 * moves the count by two.
 */
package com.wellevia.global.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellevia.global.base.utils.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleManager {
    /**
     * Atomic because the lifecycle listener changes it and isInBackground reads it, possibly from
     * other threads; each start adds one and each stop subtracts one.
     */
    private final AtomicInteger startedActivityCount = new AtomicInteger(0);

    public static ActivityLifecycleManager getInstance() {
        return LifecycleHolder.instance;
    }

    /**
     * The instance is built on the first getInstance call, when this holder class is initialized.
     */
    private static class LifecycleHolder {
        private static ActivityLifecycleManager instance = new ActivityLifecycleManager();
    }

    public void registerLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger2.log("---LifeCycleCallbackManager---onActivityStarted:" + activity.getComponentName().getClassName());
                startedActivityCount.getAndIncrement();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger2.log("---LifeCycleCallbackManager---onActivityStopped:" + activity.getComponentName().getClassName());
                startedActivityCount.getAndDecrement();
                if (isInBackground()) {
                    SdkSessionManager.getInstance().setPhoneLogin(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public boolean isInBackground() {
        return startedActivityCount.get() == 0;
    }
}
