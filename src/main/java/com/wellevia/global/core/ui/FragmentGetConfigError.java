/*
 * Holds only an empty ReTryCallback interface and has no members of its own.
 */
package com.wellevia.global.core.ui;

public class FragmentGetConfigError {

    public interface ReTryCallback {
    }
}
