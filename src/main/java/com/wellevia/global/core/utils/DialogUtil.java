/*
 * Builds the SDK's platform AlertDialogs from its string resources. Neither dialog can be
 * cancelled, so the player leaves them only through a button or the caller's dismiss.
 */
package com.wellevia.global.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellevia.global.base.commom.ResourceUtil;

public class DialogUtil {

    /**
     * Tells the player to set a password for the account; the listener runs when it is answered.
     */
    public static void showSetPasswordDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // With cancelling off, the back key cannot close the dialog, so the OK button is the only
        // way the listener runs.
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtil.getString(activity, "global_lib_set_password_hint"))
                .setPositiveButton(ResourceUtil.getString(activity, "global_lib_ok"), listener)
                .setCancelable(false)
                .show();
    }

    /**
     * A loading message the player cannot close; the caller dismisses it.
     */
    public static Dialog showLoading(Context context) {
        // show() returns the dialog so the caller can dismiss it when loading ends.
        return new AlertDialog.Builder(context)
                .setMessage(ResourceUtil.getString(context, "global_lib_loading"))
                .setCancelable(false)
                .show();
    }
}
