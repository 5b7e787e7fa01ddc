/*
 * Only logs the surface's creation, its format and size changes, and its destruction; it draws
 * nothing and holds no state.
 */
package com.prinovik.iris.mvdlibrary;

import android.util.Log;
import android.view.SurfaceHolder;

/** Follows the MVD surface, which the chip's renderer draws on while it exists. */
public class MVDSurfaceCallback implements SurfaceHolder.Callback {
    private static final String TAG = "MVDSurfaceCallback";

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: " + holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged: format=" + format + ", " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
    }
}
