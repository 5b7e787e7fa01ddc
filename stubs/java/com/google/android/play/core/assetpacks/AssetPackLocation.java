/* Stand-in for Play Asset Delivery (com.google.android.play.core.assetpacks), which Maven Central does not serve. */
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    /** The pack is stored as files under {@link #path()}. */
    public static final int STORAGE_FILES = 0;

    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String assetsPath() {
        return path + "/assets";
    }

    public String path() {
        return path;
    }

    /**
     * Always STORAGE_FILES here; Play also reports APK-stored packs.
     */
    public int packStorageMethod() {
        return STORAGE_FILES;
    }
}
