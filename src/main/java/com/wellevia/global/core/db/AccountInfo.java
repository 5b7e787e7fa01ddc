/*
 * An immutable value of three fields set in the constructor, built from one database row by
 * AccountDbHelper.getAccounts.
 */
package com.wellevia.global.core.db;

/**
 * An account stored on the device: its uid, its last login token and its server login type.
 */
public class AccountInfo {

    private final String uid;
    private final String token;
    private final int type;

    public AccountInfo(String uid, String token, int type) {
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }
}
