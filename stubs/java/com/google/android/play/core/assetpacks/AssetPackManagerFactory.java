/* Stand-in for Play Asset Delivery (com.google.android.play.core.assetpacks), which Maven Central does not serve. */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static AssetPackManager instance;

    private AssetPackManagerFactory() {
    }

    /** One manager per process, bound to the application context. */
    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null) {
            instance = new StandInAssetPackManager(context.getApplicationContext());
        }
        return instance;
    }
}
