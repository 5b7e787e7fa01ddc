package com.wellevia.global.core.bean;

/**
 * The last third-party authorization; thirdType is the game's name of that login type.
 */
public class ThirdInfo {

    private String thirdType;

    public String getThirdType() {
        return thirdType;
    }
}
