package com.wellevia.global.core.application;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.global.ad.AdvertiseManager;
import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.manager.ActivityLifecycleManager;
import com.wellevia.global.core.moudle.deeplink.DeepLinkHelper;

/**
 * Entry point that connects the SDK's shared services to the host application process.
 */
public class GlobalSdk {

    private static final String SDK_VERSION = "sdk_version";

    /**
     * SDK 初始化
     *
     * @param application 应用进程
     */
    public static void init(Application application) {
        // 注册全局声明周期监听
        ActivityLifecycleManager.getInstance().registerLifecycleCallbacks(application);
        // 初始化 Context
        ContextHolder.init(application);
        // 初始化日志配置
        Logger2.setTag("WelleVia");
        DfgaPlatform.getInstance().setApplication(application);
        // This version string is also hard-coded in Header.getHeaderJson. Change both together so
        // crash reports and request headers show the same version.
        FirebaseCrashlytics.getInstance().setCustomKey(SDK_VERSION, "2.90.0");
        // Initialize DeepLink
        DeepLinkHelper.init();
        // Initialize Advertise Info
        AdvertiseManager.getInstance().init(application);

    } 

}
