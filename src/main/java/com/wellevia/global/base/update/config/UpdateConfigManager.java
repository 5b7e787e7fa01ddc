/*
 * One shared instance reads the "channel" setting through AppConfig on each call, the same key
 * Constant.getChannelId reads.
 */
package com.wellevia.global.base.update.config;

import com.wellevia.global.base.ContextHolder;

/**
 * The distribution channel of the game, from the SDK's settings; empty when the game has none.
 */
public class UpdateConfigManager {

    private static final UpdateConfigManager INSTANCE = new UpdateConfigManager();

    public static UpdateConfigManager getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        // Null when the key is absent; empty only when the key is present with no value.
        return AppConfig.getConfigValue(ContextHolder.getContext(), "channel");
    }
}
