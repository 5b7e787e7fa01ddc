/*
 * Resolves resources by name and type at run time, through getIdentifier.
 */
package com.wellevia.global.base.commom;

import android.content.Context;

/**
 * Looks the SDK's resources up by name, through the given context's resources, so a screen's
 * context gives the SDK language. A name that is not there gives id 0.
 */
public class ResourceUtil {

    public static int getId(Context context, String name, String type) {
        // Searches the context's own package, and getIdentifier returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(getId(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }
}
