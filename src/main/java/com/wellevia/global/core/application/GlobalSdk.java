/*
 * Starts the SDK from the Application. It registers lifecycle callbacks, stores the context, sets
 * the log tag, passes the application to the platform and crash reporting, sets up deep links and
 * ad info, and copies the server URL from app config into the session. Then loadConfig requests
 * the server config: on success it is cached and applied, and on error the cached copy is applied.
 * applyConfig writes its values into the shared SdkSessionManager and sets the init-finished flag,
 * which this code sets nowhere else.
 */
package com.wellevia.global.core.application;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.global.ad.AdvertiseManager;
import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.base.update.config.AppConfig;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.manager.ActivityLifecycleManager;
import com.wellevia.global.core.manager.ConfigCacheManager;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.deeplink.DeepLinkHelper;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.utils.CacheFileUtil;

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
        // Header.getHeaderJson sends the same version literal, so change both together.
        FirebaseCrashlytics.getInstance().setCustomKey(SDK_VERSION, "2.90.0");
        // Initialize DeepLink
        DeepLinkHelper.init();
        // Initialize Advertise Info
        AdvertiseManager.getInstance().init(application);
        // The server URL is put into the session before the config request in the next step is
        // made.
        SdkSessionManager.getInstance().setServerUrl(AppConfig.getConfigValue(application, "serverUrl"));
        loadConfig(application);

    } 

    /**
     * The server's config, kept as the cache for the next start; without an answer, the cached
     * one. Once one is applied, init is finished.
     */
    private static void loadConfig(Application application) {
        NetApi.getConfig(application, new BaseObserver<GetConfigBean>(application) {
            @Override
            protected String setTag() {
                return "GlobalSdk.init";
            }

            @Override
            protected void onSuccess(GetConfigBean config) {
                // Both caches are written before applying, so a later start whose request fails
                // can still read this answer.
                ConfigCacheManager.getInstance().saveInitConfig(mContext, config);
                ConfigCacheManager.getInstance().saveThirdAccountConfig(mContext, config.getThirdAccountConfigBean());
                applyConfig(config);
            }

            @Override
            protected void onError(int code, String msg) {
                Logger2.warn("config not fetched (" + code + " " + msg + "), the cached one is used");
                ConfigCacheManager.getInstance().loadAllConfig(mContext, new CacheFileUtil.Callback<AllConfigBean>() {
                    @Override
                    public void onSuccess(AllConfigBean data) {
                        // Only the init part of the cached bundle is applied here; nothing on this
                        // path reads a cached third-account part.
                        applyConfig(data.getInitConfig());
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // On this path applyConfig never runs, so the init-finished flag stays
                        // unset.
                        Logger2.error("no config: " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Copies three config values into the session and then marks init finished; the flag is set
     * last, after the other values are in place.
     */
    private static void applyConfig(GetConfigBean config) {
        SdkSessionManager session = SdkSessionManager.getInstance();
        // Passed on as received, null included when the "urlProtocol" key was absent.
        session.setTermsUrl(config.getUrlProtocol());
        // A config without the key holds 0: the default timeout stays.
        if (config.getNetworkTimeout() > 0) {
            session.setTimeoutSeconds(config.getNetworkTimeout());
        }
        // Passed as received; the "privacyContents" list is not read here.
        session.setPrivacyContent(config.getPrivacyContent());
        session.setInitFinished(true);
    }

}
