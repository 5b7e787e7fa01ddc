/*
 * Shows a modal error dialog with the code appended to the message, e.g. "Timeout" and 408 give
 * "Timeout (408)", and a single Retry button.
 */
package com.wellevia.global.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellevia.global.base.commom.ResourceUtil;

public class ErrorDialogUtil {

    /**
     * Shows the error with its code; the Retry button runs retry.
     */
    public static void showRetryDialog(Context context, int code, String msg, DialogInterface.OnClickListener retry) {
        // Not cancelable, so Back and outside taps do nothing. The dialog only leaves the screen
        // through Retry, which hands control to the caller's listener.
        new AlertDialog.Builder(context)
                .setMessage(msg + " (" + code + ")")
                .setPositiveButton(ResourceUtil.getString(context, "global_lib_retry"), retry)
                .setCancelable(false)
                .show();
    }
}
