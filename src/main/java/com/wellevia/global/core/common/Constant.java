/*
 * Reads the game's ids from AppConfig on every call and maps a channel to its local payment
 * display. The pay key is the channel itself, so PayInfo lookups match channel names such as
 * "official".
 */
package com.wellevia.global.core.common;

import android.content.Context;

import com.wellevia.global.base.update.config.AppConfig;

/**
 * The game's fixed identifiers, from the SDK's settings.
 */
public class Constant {

    public static int getMediaId(Context context) {
        // Integer.parseInt throws NumberFormatException when mediaId is missing (null) or is not a
        // whole number.
        return Integer.parseInt(AppConfig.getConfigValue(context, "mediaId"));
    }

    public static String getChannelId(Context context) {
        return AppConfig.getConfigValue(context, "channel");
    }

    /**
     * The key of the game's local payment: its channel.
     */
    public static String getPayInfoKey(Context context) {
        return getChannelId(context);
    }

    /**
     * The local payment of each channel, shown by its icon and its name (resource names).
     */
    public enum PayInfo {
        STORE("official", "global_lib_pay_store_icon", "global_lib_pay_store");

        private final String channel;
        private final String icon;
        private final String text;

        PayInfo(String channel, String icon, String text) {
            this.channel = channel;
            this.icon = icon;
            this.text = text;
        }

        /**
         * The channel's local payment; the store for a channel without its own.
         */
        public static PayInfo getPayInfoValue(String key) {
            for (PayInfo info : values()) {
                // Comparing from the constant's side means a null key simply fails to match
                // instead of throwing.
                if (info.channel.equals(key)) {
                    return info;
                }
            }
            // With STORE the only constant, every key, "official" or "xyz", yields STORE.
            return STORE;
        }

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }
}
