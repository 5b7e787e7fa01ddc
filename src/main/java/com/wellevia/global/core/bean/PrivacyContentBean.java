/*
 * Holds one text, the privacy content, which can be read but has no setter here.
 */
package com.wellevia.global.core.bean;

public class PrivacyContentBean {

    private String content;

    public String getContent() {
        return content;
    }
}
