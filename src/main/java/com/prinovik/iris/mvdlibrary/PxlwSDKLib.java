/*
 * Holds two static helpers that MVDView relies on: loading the native library by name, and finding
 * the current Activity by reflection through the class named in MVDView.mUnityPlayerClassName, so
 * this code needs no compile-time link to that class.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.util.Log;

/** Entry to the display chip's SDK: loads its native library and finds the game's Activity. */
public class PxlwSDKLib {
    private static final String TAG = "PxlwSDKLib";
    private static final String NATIVE_LIBRARY = "mvdlibrary";

    /** Loads the chip's native library; MVDView calls it before its first native call. */
    static void loadLibrary() {
        System.loadLibrary(NATIVE_LIBRARY);
    }

    /**
     * The game's Activity, read from the static currentActivity of the class MVDView.getInstance
     * was given (Unity's UnityPlayer by default); null when there is none.
     */
    public static Activity getActivity() {
        try {
            // getField finds only public fields, and get(null) reads the field as static; a
            // missing class or field lands in the catch.
            return (Activity) Class.forName(MVDView.mUnityPlayerClassName).getField("currentActivity").get(null);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no currentActivity in " + MVDView.mUnityPlayerClassName, e);
            return null;
        }
    }
}
