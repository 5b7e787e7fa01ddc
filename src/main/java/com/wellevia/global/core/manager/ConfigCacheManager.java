/*
 * Stores cached SDK objects as files through CacheFileUtil and reads them back, choosing one of
 * three folders for each kind of data. The app cache dir holds init config, third-account config
 * and logged events, StorageUtil's storage dir holds country codes and announcements, and the app
 * files dir holds IP location data. When UpdateConfigManager reports a channel, "-channel" is
 * appended to the init and third-account file names, so each channel keeps its own copy. The get
 * methods read on the calling thread, the load methods report through a CacheFileUtil.Callback,
 * and loadAllConfig runs both get reads on an IO thread and reports on the main thread.
 */
package com.wellevia.global.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.StorageUtil;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.AnnounceList;
import com.wellevia.global.core.bean.CountryCodeBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.utils.CacheFileUtil;
import com.wellevia.global.login.ThirdAccountConfigBean;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigCacheManager {
    private ConfigCacheManager() {
    }

    public static ConfigCacheManager getInstance() {
        return ConfigCacheHolder.instance;
    }

    /**
     * Android may clear the cache dir when storage runs low, so readers of these files must cope
     * with a missing file.
     */
    private File getCacheFile(Context context, String cacheName) {
        return new File(context.getCacheDir(), cacheName);
    }

    private File getExternalFile(Context context, String cacheName) {
        return new File(StorageUtil.getStorageDir(context), cacheName);
    }

    private File getFilesFile(Context context, String cacheName) {
        return new File(context.getFilesDir(), cacheName);
    }

    /**
     * The file name is the base plus an optional suffix: channel "abc" reads the base name with
     * "-abc" appended, while a null or empty channel reads the bare base name. saveInitConfig
     * builds the same name, so the two must change together.
     */
    public GetConfigBean getInitConfig(Context context) {
        String channel = UpdateConfigManager.getInstance().getChannel();
        String fileName = "SDKInitCache_2.90.0";
        if (!TextUtils.isEmpty(channel)) {
            fileName = fileName + "-" + channel;
            Logger2.log("getInitConfigSyn = " + fileName);
        }
        // loadAllConfig treats a null result here as a missing cache file.
        return CacheFileUtil.read(getCacheFile(context, fileName), GetConfigBean.class);
    }

    public void saveInitConfig(Context context, GetConfigBean config) {
        String channel = UpdateConfigManager.getInstance().getChannel();
        String fileName = "SDKInitCache_2.90.0";
        if (!TextUtils.isEmpty(channel)) {
            fileName = fileName + "-" + channel;
            Logger2.log("setInitConfigAsy = " + fileName);
        }
        CacheFileUtil.write(getCacheFile(context, fileName), config);
    }

    private static final String THIRD_ACCOUNT_CACHE = "ThirdAccountCache_2.90.0";
    /**
     * Uses the same channel-suffix rule as the init config but with its own base name, so both
     * caches for one channel sit side by side in the cache dir.
     */
    public ThirdAccountConfigBean getThirdAccountConfig(Context context) {
        String channel = UpdateConfigManager.getInstance().getChannel();
        String fileName = THIRD_ACCOUNT_CACHE;
        if (!TextUtils.isEmpty(channel)) {
            fileName = fileName + "-" + channel;
            Logger2.log("getThirdConfigSyn = " +fileName);
        }
        return CacheFileUtil.read(getCacheFile(context, fileName), ThirdAccountConfigBean.class);
    }

    public void saveThirdAccountConfig(Context context, ThirdAccountConfigBean config) {
        String channel = UpdateConfigManager.getInstance().getChannel();
        String fileName = THIRD_ACCOUNT_CACHE;
        if (!TextUtils.isEmpty(channel)) {
            fileName = fileName + "-" + channel;
            Logger2.log("setThirdConfigAsy = " +fileName);
        }
        CacheFileUtil.write(getCacheFile(context, fileName), config);
    }

    private static final String COUNTRY_CODE_CACHE = "WelleVia_CountryCodeCache";
    /**
     * The country-code file has no channel suffix, so every channel shares it.
     */
    public void loadCountryCode(Context context, CacheFileUtil.Callback<CountryCodeBean> listener) {
        CacheFileUtil.readAsync(getExternalFile(context, COUNTRY_CODE_CACHE), CountryCodeBean.class, listener);
    }

    public void saveCountryCode(Context context, CountryCodeBean bean) {
        CacheFileUtil.write(getExternalFile(context, COUNTRY_CODE_CACHE), bean);
    }

    private static final String LOGGED_EVENTS_CACHE = "WelleVia_LoggedEvents";
    /**
     * The TypeToken carries the full generic type List<String>, which a plain Class object cannot
     * express.
     */
    public void loadLoggedEvents(Context context, CacheFileUtil.Callback<List<String>> listener) {
        CacheFileUtil.readTypeAsync(getCacheFile(context, LOGGED_EVENTS_CACHE), new TypeToken<List<String>>(){}.getType(), listener);
    }

    public void saveLoggedEvents(Context context, List<String> list) {
        CacheFileUtil.write(getCacheFile(context, LOGGED_EVENTS_CACHE), list);
    }

    /**
     * Both get reads run inside Observable.create on Schedulers.io(), which keeps file access off
     * the main thread, and the result or error is delivered on the Android main thread. Init
     * config is checked first, so when both files are missing the error names the init config. A
     * null listener simply drops the outcome.
     */
    public void loadAllConfig(Context context, CacheFileUtil.Callback<AllConfigBean> listener) {
        Observable.create((ObservableOnSubscribe<AllConfigBean>)emitter -> {
            GetConfigBean initConfig = getInitConfig(context);
            ThirdAccountConfigBean thirdConfig = getThirdAccountConfig(context);
            if (initConfig == null) {
                emitter.onError(new IOException(String.format("initConfig cache file is no exits!")));
            } else if (thirdConfig == null) {
                emitter.onError(new IOException(String.format("thirdConfig cache file is no exits!")));
            } else {
                // onNext followed by onComplete gives the listener exactly one success and no
                // failure.
                emitter.onNext(new AllConfigBean(initConfig, thirdConfig));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<AllConfigBean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(AllConfigBean allConfigBean) {
                if (listener != null) {
                    listener.onSuccess(allConfigBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onFail(e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static final String IP_LOCATION_DATA_CACHE = "WelleVia_IpLocationData";
    /**
     * Unlike most entries, this file lives in the files dir, not the cache dir. The HashMap
     * TypeToken asks for that concrete map type.
     */
    public void loadIpLocationData(Context context, CacheFileUtil.Callback<HashMap<String, String>> listener) {
        CacheFileUtil.readTypeAsync(getFilesFile(context, IP_LOCATION_DATA_CACHE), new TypeToken<HashMap<String, String>>(){}.getType(), listener);
    }

    public void saveIpLocationData(Context context, Map<String, String> ipLocationData) {
        CacheFileUtil.write(getFilesFile(context, IP_LOCATION_DATA_CACHE), ipLocationData);
    }

    private static final String ANNOUNCE_CACHE_BEFORE = "AnnounceCache_before";
    private static final String ANNOUNCE_CACHE_AFTER = "AnnounceCache_after";
    /**
     * Index 1 selects the before-login file; every other value, not just 2, selects the
     * after-login file.
     */
    public void loadAnnounce(Context context, int index, CacheFileUtil.Callback<AnnounceList> listener) {
        if (index == 1) {
            CacheFileUtil.readAsync(getExternalFile(context, ANNOUNCE_CACHE_BEFORE), AnnounceList.class, listener);
        } else {
            CacheFileUtil.readAsync(getExternalFile(context, ANNOUNCE_CACHE_AFTER), AnnounceList.class, listener);
        }
    }

    /**
     * Follows the same index rule as loadAnnounce, so an announcement list saved here is read back
     * from the same file.
     */
    public void saveAnnounce(Context context, int index, AnnounceList announce) {
        //1登录前，2登录后
        if (index == 1) {
            CacheFileUtil.write(getExternalFile(context, ANNOUNCE_CACHE_BEFORE), announce);
        } else {
            CacheFileUtil.write(getExternalFile(context, ANNOUNCE_CACHE_AFTER), announce);
        }
    }

    private static class ConfigCacheHolder {
        private static ConfigCacheManager instance = new ConfigCacheManager();
    }
}
