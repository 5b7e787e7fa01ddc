/*
 * Builds a new Resources object from the given resources' assets, display metrics and
 * configuration, using the deprecated public constructor.
 */
package com.wellevia.global.core.update;

import android.content.res.Resources;

/**
 * Resources over the same assets with a configuration of their own, so a screen can change it
 * (font scale, language) without touching the resources it was made from.
 */
public class ResourcesWrapper extends Resources {

    @SuppressWarnings("deprecation")
    private ResourcesWrapper(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    /**
     * Each call returns a new object.
     */
    public static Resources wrap(Resources resources) {
        return new ResourcesWrapper(resources);
    }
}
