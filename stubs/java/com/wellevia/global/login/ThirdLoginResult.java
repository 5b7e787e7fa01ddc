/*
 * Stand-in for the third-party login module (com.wellevia.global.login), which is not published:
 * one authorization, the player's id with that provider and an access token.
 */
package com.wellevia.global.login;

public class ThirdLoginResult {
    private final String type;
    private final String openId;
    private final String token;

    public ThirdLoginResult(String type, String openId, String token) {
        this.type = type;
        this.openId = openId;
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
