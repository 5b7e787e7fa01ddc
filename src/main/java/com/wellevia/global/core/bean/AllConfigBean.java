/*
 * Pairs the two config objects, fixed at construction, so that one result can carry both; either
 * may be null, because the constructor does not check.
 */
package com.wellevia.global.core.bean;

import com.wellevia.global.login.ThirdAccountConfigBean;

/**
 * The init config and the third-party account config, loaded together.
 */
public class AllConfigBean {

    private final GetConfigBean initConfig;
    private final ThirdAccountConfigBean thirdAccountConfig;

    /**
     * Stores the references as given; neither object is copied.
     */
    public AllConfigBean(GetConfigBean initConfig, ThirdAccountConfigBean thirdAccountConfig) {
        this.initConfig = initConfig;
        this.thirdAccountConfig = thirdAccountConfig;
    }

    public GetConfigBean getInitConfig() {
        return initConfig;
    }

    public ThirdAccountConfigBean getThirdAccountConfig() {
        return thirdAccountConfig;
    }
}
