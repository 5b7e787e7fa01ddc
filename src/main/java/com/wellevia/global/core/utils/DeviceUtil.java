/*
 * Reads the ANDROID_ID secure setting, which DeviceInfo.getUdid returns as the device id.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * The device's Android ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
