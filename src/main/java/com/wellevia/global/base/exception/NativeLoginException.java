/*
 * A checked exception that carries only a message, with no cause.
 */
package com.wellevia.global.base.exception;

/**
 * A third-party login failed inside the login app itself; its message is shown to the player as
 * it is.
 */
public class NativeLoginException extends Exception {

    public NativeLoginException(String message) {
        super(message);
    }
}
