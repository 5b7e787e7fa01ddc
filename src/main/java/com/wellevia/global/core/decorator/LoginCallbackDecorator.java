/*
 * Wraps a caller's login callback so that each outcome (success, cancel, failure or privacy
 * refusal) first sets the session's phone-login flag back to false and only then forwards the same
 * arguments to the wrapped callback. SdkSessionManager.setLoginCallback installs this wrapper
 * around whatever it is given, so the reset happens before any caller code runs.
 */
package com.wellevia.global.core.decorator;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkSessionManager;

public class LoginCallbackDecorator implements IGlobalSdkAPICallback.ILoginCallback {
    private IGlobalSdkAPICallback.ILoginCallback delegate;

    public LoginCallbackDecorator(IGlobalSdkAPICallback.ILoginCallback delegate) {
        this.delegate = delegate;
    }

    private void clearPhoneLoginFlag() {
        SdkSessionManager.getInstance().setPhoneLogin(false);
    }

    @Override
    public void onLoginSuccess(String uid, String channel, String type) {
        // Clearing before forwarding means the caller's handler already sees isPhoneLogin() as
        // false.
        clearPhoneLoginFlag();
        if (delegate != null) {
            delegate.onLoginSuccess(uid, channel, type);
        }
    }

    @Override
    public void onLoginCancel() {
        clearPhoneLoginFlag();
        if (delegate != null) {
            delegate.onLoginCancel();
        }
    }

    @Override
    public void onLoginFail(int code, String msg, String traceId) {
        clearPhoneLoginFlag();
        if (delegate != null) {
            delegate.onLoginFail(code, msg, traceId);
        }
    }

    @Override
    public void onDisagreePrivacy() {
        clearPhoneLoginFlag();
        if (delegate != null) {
            delegate.onDisagreePrivacy();
        }
    }
}
