/*
 * Lets a test choose what ActivityManager.getProcessesInErrorState returns by setting one static
 * list that every shadowed instance shares; until a test sets it, the call returns null.
 */
package com.wellevia.android.library.crashsdk;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.List;

/** Robolectric's ActivityManager, plus the processes the system reports in an error state (none by default). */
@Implements(ActivityManager.class)
public class ShadowErrorStateActivityManager extends ShadowActivityManager {
    /**
     * Volatile, so a list set on one thread is seen by whichever thread calls the shadowed method.
     */
    static volatile List<ActivityManager.ProcessErrorStateInfo> sErrorStates;

    @Implementation
    protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
        return sErrorStates;
    }
}
