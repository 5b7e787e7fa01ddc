/* Stand-in for Play Asset Delivery (com.google.android.play.core.assetpacks), which Maven Central does not serve. */
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;

/**
 * Fewer calls than Play's AssetPackManager, which also has getAssetLocation.
 */
public interface AssetPackManager {
    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);

    Task<AssetPackStates> fetch(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    AssetPackLocation getPackLocation(String packName);

    Map<String, AssetPackLocation> getPackLocations();

    Task<Void> removePack(String packName);

    AssetPackStates cancel(List<String> packNames);

    Task<Integer> showCellularDataConfirmation(Activity activity);
}
