/*
 * A checked exception that carries only a message, with no cause.
 */
package com.wellevia.global.base.exception;

/**
 * A third-party login failed because the app it logs in through is not installed.
 */
public class AppUninstallException extends Exception {

    public AppUninstallException(String message) {
        super(message);
    }
}
