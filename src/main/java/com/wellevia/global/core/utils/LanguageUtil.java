/*
 * Decides which locale the SDK uses: the tag stored in preferences or, when none is stored, the
 * device's locale. It also builds Contexts whose resources load in a chosen locale.
 * getCurrentLocale reads the preference on every call, so a newly stored tag applies at the next
 * lookup without any cache to clear. createLanguageContext parses a tag and delegates to
 * createLocaleContext.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.wellevia.global.base.utils.PreferenceUtil;

import java.util.Locale;

/**
 * The SDK's language is the language tag stored under "preference_param_current_language"; while
 * none is stored, it follows the device.
 */
public class LanguageUtil {

    private static final String CURRENT_LANGUAGE = "preference_param_current_language";

    public static String getLanguageCode(Locale locale) {
        // BCP 47 form with hyphens: a Chinese locale for China gives "zh-CN", where
        // Locale.toString would give "zh_CN".
        return locale.toLanguageTag();
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale() {
        // Resources.getSystem() carries the device configuration, not any locale the app has
        // applied to its own resources.
        return Resources.getSystem().getConfiguration().locale;
    }

    public static Locale getCurrentLocale(Context context) {
        String language = PreferenceUtil.getString(context, CURRENT_LANGUAGE);
        return TextUtils.isEmpty(language) ? getSystemLocale() : Locale.forLanguageTag(language);
    }

    /**
     * The SDK language's tag, e.g. "fr".
     */
    public static String getLanguage(Context context) {
        return getLanguageCode(getCurrentLocale(context));
    }

    public static Context createLanguageContext(Context context, String language) {
        return createLocaleContext(context, Locale.forLanguageTag(language));
    }

    public static Context createLocaleContext(Context context, Locale locale) {
        // Copies the caller's configuration so density, orientation and the other settings are
        // kept and only the locale changes.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * False while no SDK language is stored: the device's language may have changed.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSameLanguage(Configuration configuration, String language) {
        // Compares whole tags, so "en" against a configuration in "en-US" is false. A null or
        // empty language is also false.
        return !TextUtils.isEmpty(language) && language.equals(getLanguageCode(configuration.locale));
    }
}
