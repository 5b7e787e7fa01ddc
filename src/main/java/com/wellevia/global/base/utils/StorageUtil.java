/*
 * Picks a per-app directory for files, preferring external storage and falling back to internal.
 */
package com.wellevia.global.base.utils;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /**
     * The app's external files dir, or its internal files dir while no external storage is
     * mounted.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
