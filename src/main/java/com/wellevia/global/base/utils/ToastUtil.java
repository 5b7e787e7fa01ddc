/*
 * Shows a short toast with the application context; call it from the main thread.
 */
package com.wellevia.global.base.utils;

import android.widget.Toast;

import com.wellevia.global.base.ContextHolder;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(ContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
