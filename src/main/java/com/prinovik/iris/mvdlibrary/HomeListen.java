/*
 * Turns the system's close-system-dialogs broadcast into listener calls. The broadcast's reason
 * extra picks onHomeBtnPress for the Home key and onHomeBtnLongPress for Recent apps, and any
 * other reason is ignored. onReceive calls the listener directly, so setOnHomeBtnPressListener
 * must come before start, and stop unregisters the receiver that start registered.
 */
package com.prinovik.iris.mvdlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Tells when the user leaves with the Home or the Recent apps key, from the system's close-dialogs broadcast. */
public class HomeListen {
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private OnHomeBtnPressLitener mListener;
    private BroadcastReceiver mReceiver;

    public HomeListen(Context context) {
        // The application context lives as long as the process, so the registration that start
        // makes holds on to no Activity.
        mContext = context.getApplicationContext();
    }

    public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener) {
        mListener = listener;
    }

    public void start() {
        // Each start builds and registers a fresh receiver kept in mReceiver, and stop unregisters
        // only that one, so every start should be paired with one stop.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (REASON_HOME.equals(reason)) {
                    mListener.onHomeBtnPress();
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    mListener.onHomeBtnLongPress();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The flags argument and RECEIVER_NOT_EXPORTED exist only from API 33, so older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The system still delivers its own broadcasts to a receiver that is not exported.
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /** Stops listening; does nothing when not listening. */
    public void stop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a stop before start, or a second stop, does nothing.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public interface OnHomeBtnPressLitener {
        /** The Home key. */
        void onHomeBtnPress();

        /** The Recent apps key. */
        void onHomeBtnLongPress();
    }
}
