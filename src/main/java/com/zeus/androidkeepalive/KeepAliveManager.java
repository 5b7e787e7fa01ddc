/*
 * Singleton that tracks the app's started activities through Application lifecycle callbacks. It
 * starts MuteMusicService when the last one stops and stops it when any one starts. A start only
 * happens while Init has supplied the Application, SetOn and SetOpen are both true, the app is in
 * the background and OnDestroy has not run since Init. Switches that turn the feature off stop the
 * service at once. Before Init, start and close requests do nothing because no Context is held.
 */
package com.zeus.androidkeepalive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * What a game calls to keep itself alive: while it is on and open, MuteMusicService runs whenever
 * none of the game's activities is started.
 */
public class KeepAliveManager {
    private static final String TAG = "ZeusKeepAliveManager";
    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static KeepAliveManager mInstance = new KeepAliveManager();

    /**
     * Holds the Application, not an Activity, so keeping it in a singleton does not hold a
     * finished activity.
     */
    private volatile Context mContext;
    private volatile boolean mOn = false;
    private volatile boolean mOpen = false;
    private volatile boolean mBackGround = false;
    private volatile boolean mDestroy = false;
    private volatile String mNotificationStr;
    private volatile int mNotificationSmallIcon = 0;
    private volatile int mNotificationSmallIconColor = 0;
    private volatile boolean mValidNotificationSmallIconColor = false;
    /**
     * Identity set: activities are matched by reference, and adding one that is already there
     * changes nothing.
     */
    private final Set<Activity> mStartedActivities = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // Any start ends the background state and stops the service, even if other activities
            // were already started.
            mStartedActivities.add(activity);
            mBackGround = false;
            TryCloseMuteMusicService();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities.remove(activity);
            // Only the last stop means background. When one activity opens another, the new one's
            // start normally comes before the old one's stop, so the set does not empty in
            // between.
            if (mStartedActivities.isEmpty()) {
                mBackGround = true;
                startMuteMusicService();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private KeepAliveManager() {
    }

    public static KeepAliveManager getInstance() {
        return mInstance;
    }

    /**
     * Call from the game's activity (onCreate or later); that activity counts as started.
     */
    public void Init(Activity activity) {
        Application application = activity.getApplication();
        mContext = application;
        mDestroy = false;
        mBackGround = false;
        // Called in onCreate, the same activity is added again at onStart, which the set ignores.
        // Called after onStart, that start was missed, and without this add the set would miss the
        // activity and its later stop would leave it empty while others may still be showing.
        mStartedActivities.add(activity);
        // Unregistering first keeps repeated Init calls from registering the callbacks twice on
        // the same Application.
        application.unregisterActivityLifecycleCallbacks(mCallbacks);
        application.registerActivityLifecycleCallbacks(mCallbacks);
    }

    public void SetOn(boolean on) {
        mOn = on;
        // Turning the switch off stops a running service now. Turning it on starts nothing until
        // the next time the last activity stops.
        if (!on) {
            TryCloseMuteMusicService();
        }
    }

    public void SetOpen(boolean open) {
        mOpen = open;
        // Same pattern as SetOn: closing stops the service now, while opening waits for the next
        // move to the background.
        if (!open) {
            TryCloseMuteMusicService();
        }
    }

    /**
     * @param text  title; null or empty shows the app's label
     * @param icon  drawable id of the small icon; 0 uses the app's icon
     * @param color small icon colour such as "#FF3F51B5"; null or unparsable leaves it unset
     */
    public void SetNotification(String text, int icon, String color) {
        mNotificationStr = text;
        mNotificationSmallIcon = icon;
        try {
            // Any parsing failure, including a null colour, lands in the catch. The previous
            // colour then stays in the field but is flagged invalid.
            mNotificationSmallIconColor = Color.parseColor(color);
            mValidNotificationSmallIconColor = true;
        } catch (Exception e) {
            mValidNotificationSmallIconColor = false;
        }
    }

    /**
     * The game is exiting: the service stops and is not started again until the next Init.
     */
    public void OnDestroy() {
        // Blocks startMuteMusicService until Init clears the flag; the lifecycle callbacks stay
        // registered.
        mDestroy = true;
        TryCloseMuteMusicService();
    }

    public boolean IsDestroy() {
        return mDestroy;
    }

    public boolean IsOn() {
        return mOn;
    }

    public boolean IsOpen() {
        return mOpen;
    }

    public boolean IsBackGround() {
        return mBackGround;
    }

    public String GetNotificationStr() {
        return mNotificationStr;
    }

    public int GetNotificationSmallIcon() {
        return mNotificationSmallIcon;
    }

    public boolean IsValidNotificationSmallIconColor() {
        return mValidNotificationSmallIconColor;
    }

    public int GetNotificationSmallIconColor() {
        return mNotificationSmallIconColor;
    }

    public void startMuteMusicService() {
        // Read once into a local so the null check and the Intent use the same Context even if
        // Init runs concurrently.
        Context context = mContext;
        if (context == null || !mOn || !mOpen || !mBackGround || mDestroy) {
            return;
        }
        Intent intent = new Intent(context, MuteMusicService.class);
        try {
            // From API 31 this throws when the app is no longer leaving a visible activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a background app must use startForegroundService, and the started
                // service must then call startForeground within a few seconds or the system stops
                // it with an error.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Failures are only logged and nothing retries; the service stays off until the last
            // activity stops again.
            Log.e(TAG, "start service fail:" + e.toString(), e);
        }
    }

    public void TryCloseMuteMusicService() {
        Context context = mContext;
        if (context != null) {
            // Stopping a service that is not running does nothing, so every off path calls this
            // without checking state.
            context.stopService(new Intent(context, MuteMusicService.class));
        }
    }
}
