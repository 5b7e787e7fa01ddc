/*
 * Keeps an activity's resources in the app's chosen language rather than only the system language,
 * and holds text at a fixed scale. Before attach, the base context is swapped for a context built
 * for the current locale. getResources hands out one cached wrapper with font scale pinned to 1.0.
 * When a configuration change carries a language that differs from the stored one, subclasses get
 * a freshly localized context through refreshViewForLanguageChanged.
 */
package com.wellevia.global.core.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.wellevia.global.base.ui.BaseActivity;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.PreferenceUtil;
import com.wellevia.global.core.update.ResourcesWrapper;
import com.wellevia.global.core.utils.LanguageUtil;

import java.util.Locale;

public abstract class BaseLanguageActivity extends BaseActivity {

    private static final String TAG = "---BaseLanguageActivity---";

    /**
     * 包装后的 resources
     */
    Resources wrapResources;

    /**
     * True when the language in the new configuration differs from the language saved under the
     * preference key; the comparison itself is left to LanguageUtil.
     */
    private boolean isLanguageNeedChanged(Configuration newConfig) {
        String curLanguage = PreferenceUtil.getString(mContext, "preference_param_current_language");
        return !LanguageUtil.isSameLanguage(newConfig, curLanguage);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale currentLocale = LanguageUtil.getCurrentLocale(newBase);
        Logger2.debug(TAG + "currentLocale" + " : " + currentLocale.getLanguage());
        Logger2.debug(TAG + "currentLocale" + " : " + currentLocale.getCountry());
        super.attachBaseContext(LanguageUtil.createLocaleContext(newBase, currentLocale));
        // On API 25 and below, the locale configuration is also applied as an override, taken from
        // a second locale context built the same way.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            applyOverrideConfiguration(LanguageUtil.createLocaleContext(newBase, currentLocale)
                    .getResources().getConfiguration());
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            if (wrapResources == null) {
                wrapResources = ResourcesWrapper.wrap(resources);
            }
            resources = wrapResources;
            Configuration configuration = resources.getConfiguration();
            // Font scale is pinned back to 1.0, so the system text size setting does not change
            // layouts. For example, a system value of 1.3 is reset and the wrapper's configuration
            // is updated, while a value already at 1.0 skips the update.
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLanguageNeedChanged(newConfig)) {
            Context context = BaseLanguageActivity.this;
            refreshViewForLanguageChanged(LanguageUtil.createLocaleContext(context, LanguageUtil.getCurrentLocale(context)));
        }
    }

    protected abstract void refreshViewForLanguageChanged(Context context);
}
