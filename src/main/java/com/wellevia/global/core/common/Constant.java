package com.wellevia.global.core.common;

import android.content.Context;

import com.wellevia.global.base.update.config.AppConfig;

/**
 * The game's fixed identifiers, from the SDK's settings.
 */
public class Constant {

    public static int getMediaId(Context context) {
        return Integer.parseInt(AppConfig.getConfigValue(context, "mediaId"));
    }

    public static String getChannelId(Context context) {
        return AppConfig.getConfigValue(context, "channel");
    }
}
