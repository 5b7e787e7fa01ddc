/*
 * Keeps the device uuid the crash server issues, and tells the network type. fetchDeviceUuid()
 * posts the package name, Android ID and model, then stores the returned uuid both in a static
 * field and in the app's preferences. getDeviceUuid() reads the field and fills it from
 * preferences on first use. The preferences file is the same one SdkVersionStore uses, under a
 * different key.
 */
package com.wellevia.android.library.crashsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.net.NetCallback;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.sys.CrashCore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The device uuid the crash server issues, kept in the app's preferences, and the network type.
 */
public final class DeviceHelper {
    private static final Logger2 LOGGER = Logger2.getLogger("CrashSDK.DeviceHelper");
    private static final String PREFS = "com.platform.crashsdk";
    private static final String KEY_UUID = "device_uuid";
    /**
     * Cache of the stored uuid. It stays null, and so is re-read on each call, until a uuid
     * exists.
     */
    private static volatile String sDeviceUuid;

    public interface Callback {
        void onComplete();
    }

    private DeviceHelper() {
    }

    /** The stored uuid, or null before the server has issued one. */
    public static String getDeviceUuid() {
        // Without CrashCore.sContext the preferences cannot be read, so null is returned and the
        // read is tried again on the next call.
        if (sDeviceUuid == null && CrashCore.sContext != null) {
            sDeviceUuid = prefs(CrashCore.sContext).getString(KEY_UUID, null);
        }
        return sDeviceUuid;
    }

    /** Asks the server for this device's uuid and stores it; the callback runs once either way. */
    public static void fetchDeviceUuid(final Context context, NetCoreAPI.Net net, final Callback callback) {
        Map<String, String> fields = new HashMap<>();
        fields.put("packageName", context.getPackageName());
        // A missing Android ID is sent as the text "null", since String.valueOf turns null into
        // that text.
        fields.put("androidId", String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)));
        fields.put("model", Build.MODEL);
        // No headers are sent; the path /device/uuid is turned into a full address by NetCoreAPI.
        net.post(NetCoreAPI.INSTANCE.url("/device/uuid"), fields, Collections.emptyMap(), new NetCallback<String>() {
            @Override
            public void onFailure(int resultCode, String errMsg) {
                LOGGER.w("fetchDeviceUuid failed: " + resultCode + " " + errMsg);
                callback.onComplete();
            }

            @Override
            public void onSuccess(String body) {
                try {
                    // Expects {"data":{"uuid":...}}. A missing data object or uuid gives null here
                    // rather than an exception.
                    JSONObject data = new JSONObject(body).optJSONObject("data");
                    String uuid = data == null ? null : data.optString("uuid", null);
                    // An empty or missing uuid leaves the stored one in place.
                    if (!TextUtils.isEmpty(uuid)) {
                        sDeviceUuid = uuid;
                        // apply() writes to disk in the background, but the static field already
                        // holds the uuid for readers.
                        prefs(context).edit().putString(KEY_UUID, uuid).apply();
                    }
                } catch (Exception e) {
                    // Malformed JSON or any other error is only logged, so control falls through
                    // to the callback.
                    LOGGER.w("fetchDeviceUuid: bad answer " + body, e);
                }
                callback.onComplete();
            }
        });
    }

    /** "WIFI", "MOBILE", another transport's name, or "NONE" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or a network not yet connected all count as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
