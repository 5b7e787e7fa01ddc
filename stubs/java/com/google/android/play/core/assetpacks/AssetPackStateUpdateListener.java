/* Stand-in for Play Asset Delivery (com.google.android.play.core.assetpacks), which Maven Central does not serve. */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
