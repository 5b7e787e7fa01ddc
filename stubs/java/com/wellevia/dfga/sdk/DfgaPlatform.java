/*
 * Stand-in for the maker's analytics SDK (com.wellevia.dfga.sdk), which is not published: it keeps
 * the application it is given.
 */
package com.wellevia.dfga.sdk;

import android.app.Application;
import android.util.Log;

public class DfgaPlatform {
    private static final DfgaPlatform INSTANCE = new DfgaPlatform();

    private Application application;

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
        Log.i("DfgaPlatform", "analytics set up for " + application.getPackageName());
    }
}
