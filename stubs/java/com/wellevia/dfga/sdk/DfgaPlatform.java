/*
 * Stand-in for the maker's analytics SDK (com.wellevia.dfga.sdk), which is not published: it logs
 * and keeps each event in the order received.
 */
package com.wellevia.dfga.sdk;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DfgaPlatform {
    private static final DfgaPlatform INSTANCE = new DfgaPlatform();

    private final List<String> events = new ArrayList<>();

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        Log.i("DfgaPlatform", "analytics set up for " + application.getPackageName());
    }

    public synchronized void logEvent(String name, Map<String, String> params) {
        events.add(name + " " + params);
        Log.i("DfgaPlatform", name + " " + params);
    }

    /** The events so far, each as its name, a space and its parameters. */
    public synchronized List<String> getEvents() {
        return events;
    }
}
