/*
 * Stand-in for Unity's player view (com.unity3d.player.UnityPlayer), which Maven Central does not
 * serve: a view group holding the game's SurfaceView, whose static currentActivity names the
 * game's Activity, as the engine sets them up.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        addView(new SurfaceView(activity), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
