/*
 * Builds the login, bind and account-creation analytics events and hands them to
 * RecordManager.record, which logs them through the analytics platform. Each method fixes the
 * event name and the order of its parameters, and values go through unchanged, nulls included.
 */
package com.wellevia.global.core.moudle.record;

/**
 * Records how the SDK's login and bind flows end, as analytics events. type is the login type's
 * record name (ConvertUtil.getLoginTypeName); source is "user" for a player's own login, "token"
 * for a stored account's.
 */
public class LoginRecordManager {

    /**
     * Created eagerly when the class loads and holds no state, so every caller shares this one
     * object from any thread.
     */
    private static final LoginRecordManager INSTANCE = new LoginRecordManager();

    public static LoginRecordManager getInstance() {
        return INSTANCE;
    }

    public void recordLoginSuccess(String type, String uid, String source) {
        RecordManager.record("loginSuccess", "type", type, "uid", uid, "source", source);
    }

    /**
     * reason is free text; GameLoginObserver passes it as "code:msg", for example 1001 with
     * message "expired" gives "1001:expired".
     */
    public void recordLoginFail(String type, String source, String reason) {
        RecordManager.record("loginFail", "type", type, "source", source, "reason", reason);
    }

    /**
     * uid may be null before login.
     */
    public void recordEvent(String event, String uid) {
        RecordManager.record(event, "uid", uid);
    }

    public void recordEvent(String event, String uid, String reason, String type) {
        RecordManager.record(event, "uid", uid, "reason", reason, "type", type);
    }

    public void recordPhoneLoginClick() {
        // uid is null here, so the event still carries a uid key, but with a null value.
        recordEvent("clickLoginButtonOnPhoneLoginView", null);
    }

    public void recordPhoneBindClick() {
        recordEvent("clickLoginButtonOnPhoneBindingView", null);
    }

    /**
     * recordEnter, recordCancel and recordResult all use the same type and uid keys, under the
     * three createAccount event names.
     */
    public void recordEnter(String type, String uid) {
        RecordManager.record("createAccountEnter", "type", type, "uid", uid);
    }

    public void recordCancel(String type, String uid) {
        RecordManager.record("createAccountCancel", "type", type, "uid", uid);
    }

    /**
     * result is logged as the text it is given, with no conversion.
     */
    public void recordResult(String type, String uid, String result) {
        RecordManager.record("createAccountResult", "type", type, "uid", uid, "result", result);
    }
}
