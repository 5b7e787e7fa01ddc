package com.wellevia.global.core.bean;

public class PrivacyContentBean {
}
