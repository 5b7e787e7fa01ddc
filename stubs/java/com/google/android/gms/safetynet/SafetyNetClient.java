/*
 * Stand-in for Play services SafetyNet reCAPTCHA (com.google.android.gms.safetynet), which Maven
 * Central does not serve. No challenge can be shown here: the player passes at once, and the token
 * is made from the site key, the app and a fresh nonce. Without a site key the task fails, and so
 * does the next check after a test's failNext.
 */
package com.google.android.gms.safetynet;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SafetyNetClient {
    private final Activity activity;

    private static String nextFailure;

    SafetyNetClient(Activity activity) {
        this.activity = activity;
    }

    public static void failNext(String message) {
        nextFailure = message;
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        Task<SafetyNetApi.RecaptchaTokenResponse> task = new Task<>();
        String failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            task.setException(new IllegalStateException(failure));
        } else if (siteKey == null || siteKey.isEmpty()) {
            task.setException(new IllegalArgumentException("no reCAPTCHA site key"));
        } else {
            String app = siteKey + "/" + activity.getPackageName();
            task.setResult(new SafetyNetApi.RecaptchaTokenResponse(
                    UUID.nameUUIDFromBytes(app.getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID()));
        }
        // The returned task is already complete; in Play services it completes only after the user
        // has dealt with the challenge.
        return task;
    }
}
