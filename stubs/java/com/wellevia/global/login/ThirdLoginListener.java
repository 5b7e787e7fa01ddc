/*
 * Stand-in for the third-party login module (com.wellevia.global.login), which is not published:
 * how an authorization ends.
 */
package com.wellevia.global.login;

public interface ThirdLoginListener {
    void onLoginSuccess(ThirdLoginResult result);

    void onLoginFail(Throwable e);

    void onLoginCancel();
}
