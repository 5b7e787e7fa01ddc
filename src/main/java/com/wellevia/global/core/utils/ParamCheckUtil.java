/*
 * Guards for SDK entry points. Each check logs an error and returns false rather than throwing, so
 * callers must test the result and return early. checkParams runs the Activity check first and
 * then the arguments in order, and stops at the first failure, so only one problem is logged per
 * call.
 */
package com.wellevia.global.core.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.manager.SdkSessionManager;

/**
 * The checks a game call makes before it acts; each failure is logged with the call's name.
 */
public class ParamCheckUtil {

    /**
     * The SDK's calls open screens and dialogs, so they need an activity.
     */
    public static boolean checkContext(Context context, String api) {
        // instanceof is false for null, so a null context fails here and is logged as "null".
        if (!(context instanceof Activity)) {
            Logger2.error(api + " : the context must be an Activity, got " + context);
            return false;
        }
        return true;
    }

    /**
     * An activity, and no argument null or an empty string.
     */
    public static boolean checkParams(Context context, String api, Object... args) {
        if (!checkContext(context, api)) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            // Positions are one-based. In checkParams(activity, "pay", orderId, "") the log names
            // argument 2; non-String values are only checked for null.
            if (args[i] == null || (args[i] instanceof String && TextUtils.isEmpty((String) args[i]))) {
                Logger2.error(api + " : argument " + (i + 1) + " is empty");
                return false;
            }
        }
        return true;
    }

    /**
     * A player is logged in.
     */
    public static boolean checkState(Context context) {
        // The session manager holding user info is what counts as logged in; nothing here
        // refreshes or validates that info.
        if (SdkSessionManager.getInstance().getUserInfo() == null) {
            Logger2.error("not logged in, called from " + context);
            return false;
        }
        return true;
    }
}
