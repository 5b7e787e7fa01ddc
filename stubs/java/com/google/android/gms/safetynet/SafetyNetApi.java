/*
 * Stand-in for Play services SafetyNet reCAPTCHA (com.google.android.gms.safetynet), which Maven
 * Central does not serve: the answer of a passed challenge.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class RecaptchaTokenResponse {
        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
