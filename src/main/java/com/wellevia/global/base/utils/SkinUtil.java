/*
 * Looks up a skin resource by its key name, falls back to the named default when none exists, then
 * loads the drawable or color.
 */
package com.wellevia.global.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.wellevia.global.base.commom.ResourceUtil;

/**
 * A game skins the SDK's screens by shipping a resource under the skin key's name; without one,
 * the named default resource is used.
 */
public class SkinUtil {

    public static Drawable getSkinDrawable(Context context, String key, String defDrawable) {
        // A zero id means there is no resource of that name and type, which selects the default.
        int id = ResourceUtil.getId(context, key, "drawable");
        return getDrawable(context, id != 0 ? id : ResourceUtil.getDrawableId(context, defDrawable));
    }

    public static int getSkinColor(Context context, String key, String defColor) {
        int id = ResourceUtil.getId(context, key, "color");
        return getColor(context, id != 0 ? id : ResourceUtil.getColorId(context, defColor));
    }

    public static Drawable getDrawable(Context context, int id) {
        // Drawables load with the context's theme, so theme attributes inside them resolve.
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
