/*
 * Reports the free disk space where crash files live, and the battery charge.
 */
package com.wellevia.android.library.crashsdk.util;

import android.content.Context;
import android.os.BatteryManager;

import com.wellevia.android.library.crashsdk.open.DeveloperAPI;
import com.wellevia.android.library.crashsdk.sys.CrashCore;

import java.io.File;

public final class StorageUtil {
    private StorageUtil() {
    }

    /** Free bytes on the volume that holds the crash root. */
    public static long getUsableDiskSize() {
        // With DeveloperAPI.sExternalPath set, the app's external files folder is used. When that
        // is null, as when external storage is unavailable, the internal files folder is used.
        // CrashCore.sContext must already be set.
        File dir = DeveloperAPI.sExternalPath ? CrashCore.sContext.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = CrashCore.sContext.getFilesDir();
        }
        return dir.getUsableSpace();
    }

    /** The battery's charge left, in percent. */
    public static String getBatteryFree(Context context) {
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // No battery service gives ""; otherwise the capacity number is returned as text, such as
        // "57".
        if (battery == null) {
            return "";
        }
        return String.valueOf(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }
}
