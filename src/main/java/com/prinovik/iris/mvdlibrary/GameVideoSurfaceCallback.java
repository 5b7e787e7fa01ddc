/*
 * Keeps a drawing surface filled to match the owner's exit state. surfaceCreated stores the holder
 * and makes this instance sCurrent, surfaceDestroyed clears both, and drawCover paints the whole
 * canvas clear or black. The static draw reaches whichever instance sCurrent holds, so it only has
 * an effect between surfaceCreated and surfaceDestroyed.
 */
package com.prinovik.iris.mvdlibrary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Draws the video (cover) surface: clear while the game runs, so the game shows through, and
 * opaque black once the player has left with Home or Recent apps, so no stale frame stays on it.
 */
public class GameVideoSurfaceCallback implements SurfaceHolder.Callback {
    private static final String TAG = "GameVideoSurface";
    /** The callback whose surface exists; draw acts on it. */
    private static GameVideoSurfaceCallback sCurrent;

    private final MVDView mOwner;
    private SurfaceHolder mHolder;

    public GameVideoSurfaceCallback(MVDView owner) {
        mOwner = owner;
    }

    /** Redraws the video surface for the owner's state; does nothing while there is no surface. */
    public static void draw(int frame, int rotation) {
        // frame and rotation are only logged; what gets painted depends on mOwner.mExited alone.
        Log.d(TAG, "draw frame=" + frame + ", rotation=" + rotation);
        if (sCurrent != null) {
            sCurrent.drawCover();
        }
    }

    private void drawCover() {
        // lockCanvas gives null when the surface cannot be drawn on yet; then nothing is painted
        // and there is nothing to unlock.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        if (mOwner.mExited == 0) {
            // CLEAR mode replaces the pixels with transparent ones, where a plain transparent
            // drawColor would blend over them and leave the old frame in place.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            canvas.drawColor(Color.BLACK);
        }
        mHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        sCurrent = this;
        drawCover();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawCover();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // sCurrent is cleared only if it still points here, so a newer callback's surface stays
        // reachable through draw.
        if (sCurrent == this) {
            sCurrent = null;
        }
        mHolder = null;
    }
}
