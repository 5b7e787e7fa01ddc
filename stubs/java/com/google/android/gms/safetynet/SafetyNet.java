/*
 * Stand-in for Play services SafetyNet reCAPTCHA (com.google.android.gms.safetynet), which Maven
 * Central does not serve: the client of an activity.
 */
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }
}
