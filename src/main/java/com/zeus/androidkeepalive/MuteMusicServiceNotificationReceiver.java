/*
 * Looks up the package's launcher Intent when the broadcast arrives and starts it, bringing the
 * app's existing task forward instead of opening a second one; an app without a launcher activity
 * is only logged.
 */
package com.zeus.androidkeepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Tapping MuteMusicService's notification brings the game's launch activity to the front.
 */
public class MuteMusicServiceNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "ZeusKeepAliveManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.e(TAG, "no launch activity");
            return;
        }
        // A receiver's Context is not an Activity, so NEW_TASK is needed to start one.
        // RESET_TASK_IF_NEEDED brings the task forward the way a launcher tap does.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launch);
    }
}
