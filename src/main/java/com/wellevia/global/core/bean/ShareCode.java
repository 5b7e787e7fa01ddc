/*
 * A read-only pair of texts; this class has no setters, so both stay null unless filled from
 * outside it.
 */
package com.wellevia.global.core.bean;

/**
 * A share code and the address of its image.
 */
public class ShareCode {

    private String shareCode;
    private String imageUrl;

    public String getShareCode() {
        return shareCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
