/*
 * Starts a share-code login; GameLoginObserver does all the handling, with source "user".
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

/**
 * A share-code login (server login type 18).
 */
public class ShareCodeLoginObserver extends GameLoginObserver {

    public ShareCodeLoginObserver(Context context) {
        super(context, 18, "user");
    }
}
