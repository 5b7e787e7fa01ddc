/*
 * Three texts set once in the constructor; only thirdType can be read through a getter.
 */
package com.wellevia.global.core.bean;

/**
 * The last third-party authorization; thirdType is the game's name of that login type. It is sent
 * whole to the server, which knows the player by openId and checks accessToken.
 */
public class ThirdInfo {

    private String thirdType;
    private String openId;
    private String accessToken;

    /**
     * No argument is checked; nulls are kept as given.
     */
    public ThirdInfo(String thirdType, String openId, String accessToken) {
        this.thirdType = thirdType;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getThirdType() {
        return thirdType;
    }
}
