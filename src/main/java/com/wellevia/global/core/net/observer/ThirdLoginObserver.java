/*
 * Passes the caller's server type and the source "user" to GameLoginObserver, which does all the
 * handling.
 */
package com.wellevia.global.core.net.observer;

import android.content.Context;

/**
 * A third-party login of server login type serverType.
 */
public class ThirdLoginObserver extends GameLoginObserver {

    public ThirdLoginObserver(Context context, int serverType) {
        super(context, serverType, "user");
    }
}
