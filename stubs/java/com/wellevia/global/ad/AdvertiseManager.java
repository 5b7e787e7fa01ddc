/*
 * Stand-in for the ad SDK behind AdvertiseManager (Play services advertising ID and the
 * attribution SDK), which cannot be had here: init gives the install an advertising ID and an
 * attribution ID, each made once and kept in the SDK's preferences where the request header reads
 * them.
 */
package com.wellevia.global.ad;

import android.app.Application;

import com.wellevia.global.base.utils.PreferenceUtil;

import java.util.UUID;

public class AdvertiseManager {
    private static final AdvertiseManager INSTANCE = new AdvertiseManager();

    public static AdvertiseManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        keepId(application, "preference_param_advertising_id", UUID.randomUUID().toString());
        keepId(application, "preference_param_appsflyer_id",
                System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits()));
    }

    private static void keepId(Application application, String key, String id) {
        if (PreferenceUtil.getString(application, key) == null) {
            PreferenceUtil.put(application, key, id);
        }
    }
}
