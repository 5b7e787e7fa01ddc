/*
 * Loads the properties file from the app's assets on first use and keeps it in one static
 * Properties object for the whole process. Both public methods are synchronized on the class, so
 * the lazy load happens once and any override made with setConfigValue is seen by every later
 * read.
 */
package com.wellevia.global.base.update.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings: the asset file global_sdk_config.properties, read once.
 */
public class AppConfig {

    private static final String CONFIG_FILE = "global_sdk_config.properties";
    private static Properties sConfig;

    /**
     * Null for a key the settings do not hold.
     */
    public static synchronized String getConfigValue(Context context, String key) {
        return load(context).getProperty(key);
    }

    /**
     * Overrides one setting for the rest of the process, e.g. the server address of a test
     * server, before GlobalSdk.init reads it.
     */
    public static synchronized void setConfigValue(Context context, String key, String value) {
        load(context).setProperty(key, value);
    }

    /**
     * Callers hold the class lock. If the asset is missing or unreadable this throws and leaves
     * sConfig null, so the next call tries again.
     */
    private static Properties load(Context context) {
        if (sConfig == null) {
            Properties config = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                config.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the SDK settings " + CONFIG_FILE, e);
            }
            sConfig = config;
        }
        return sConfig;
    }
}
