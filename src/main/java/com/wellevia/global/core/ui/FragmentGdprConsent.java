/*
 * Holds only an empty GdprCallback interface and has no members of its own.
 */
package com.wellevia.global.core.ui;

public class FragmentGdprConsent {

    public interface GdprCallback {
    }
}
