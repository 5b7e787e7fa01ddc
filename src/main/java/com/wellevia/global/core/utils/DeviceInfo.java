/*
 * Device and app facts for the request header, read from Build, the package manager and the SDK's
 * preferences. getNdid is the only member that writes anything: on its first call it stores a
 * random id.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wellevia.global.base.utils.PreferenceUtil;

import java.util.UUID;

/**
 * The device and app facts sent in the request header.
 */
public class DeviceInfo {

    /**
     * Constant operating-system code returned by getOsType.
     */
    private static final int OS_TYPE_ANDROID = 1;
    private static final String NDID = "preference_param_ndid";

    public static String getAppVersion(Context context) {
        try {
            // An empty string is returned if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getUdid(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    /**
     * An id made on the first call and kept in the SDK's preferences: it lasts as long as the
     * app's data.
     */
    public static synchronized String getNdid(Context context) {
        // No stored value makes a new random UUID. synchronized keeps two first calls from storing
        // two different ids.
        String ndid = PreferenceUtil.getString(context, NDID);
        if (ndid == null) {
            ndid = UUID.randomUUID().toString();
            PreferenceUtil.put(context, NDID, ndid);
        }
        return ndid;
    }

    public static int getOsType() {
        return OS_TYPE_ANDROID;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
