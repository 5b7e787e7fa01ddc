/*
 * Robolectric tests that drive the SDK's core the way a game would: init against the test
 * Application, then the lifecycle singleton, the config cache, the request header and the session
 * singleton. setUp swaps in a fresh lifecycle singleton through reflection and releases the
 * session, so no test sees another's state. It also sends RxJava's io scheduler to the trampoline,
 * so cache work runs on the calling thread. Results posted to the main looper only appear after
 * the looper is idled, so callbacks write into the shared heard list and the tests check it after
 * idling.
 */
package com.wellevia.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.base.utils.PreferenceUtil;
import com.wellevia.global.base.utils.StorageUtil;
import com.wellevia.global.core.application.GlobalSdk;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.AnnounceList;
import com.wellevia.global.core.bean.CountryCodeBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.bean.Header;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.ActivityLifecycleManager;
import com.wellevia.global.core.manager.ConfigCacheManager;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.deeplink.DeepLinkHelper;
import com.wellevia.global.core.utils.CacheFileUtil;
import com.wellevia.global.login.ThirdAccountConfigBean;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The game-platform SDK's foundation, as a game starts and uses it. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSdkFoundationTest {
    /**
     * The Robolectric Application handed to GlobalSdk.init; stored preferences and cache files are
     * checked against it.
     */
    private Application app;
    /**
     * Captured at construction so tearDown can undo the TimeZone.setDefault calls in
     * headerGetHeaderJson, which would otherwise carry into later tests in the same JVM.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    /**
     * Ordered log written by record() and by inline callbacks, one entry per callback as name plus
     * outcome, compared as a whole list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Throwable from the latest record() onFail; configCacheManager reads its message to see which
     * cache file was missing.
     */
    private Throwable failure;

    @Before
    public void setUp() throws Exception {
        // The lifecycle manager is a holder-class singleton with no reset, so an instance made
        // through its private constructor is written into LifecycleHolder's static instance field;
        // otherwise activities started by an earlier test would still count as started.
        Field holder = Class.forName(ActivityLifecycleManager.class.getName() + "$LifecycleHolder")
                .getDeclaredField("instance");
        holder.setAccessible(true);
        java.lang.reflect.Constructor<ActivityLifecycleManager> make =
                ActivityLifecycleManager.class.getDeclaredConstructor();
        make.setAccessible(true);
        holder.set(null, make.newInstance());
        // Releases the session singleton, so defaults such as the 5000 ms timeout are not changed
        // by setTimeoutSeconds in an earlier test.
        SdkSessionManager.getInstance().releaseInstance();
        // Trampoline runs io-scheduled work at once on the caller, so cache reads and writes
        // finish before the next line; only what is posted to the main looper stays queued until
        // idle().
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        // Init runs before every test, so each test starts with the context holder set and the id
        // preferences written.
        GlobalSdk.init(app);
    }

    @After
    public void tearDown() {
        // Drops the trampoline override so other test classes get the real io scheduler.
        RxJavaPlugins.reset();
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void globalSdkInit() {
        assertSame(app, ContextHolder.getContext());
        // Init records the SDK version as a crash-report custom key.
        assertEquals("2.90.0", FirebaseCrashlytics.getInstance().getCustomKey("sdk_version"));
        String adId = PreferenceUtil.getString(app, "preference_param_advertising_id");
        assertNotNull(adId);
        assertNotNull(PreferenceUtil.getString(app, "preference_param_appsflyer_id"));
        // A second init must keep the stored advertising id, so the value read before it is
        // compared after it.
        GlobalSdk.init(app);
        assertEquals(adId, PreferenceUtil.getString(app, "preference_param_advertising_id"));

        // Starting an activity with this VIEW intent both brings the app to the foreground and
        // gives DeepLinkHelper the uri from the started activity's intent.
        Uri link = Uri.parse("game://open/level?id=3");
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        assertFalse(ActivityLifecycleManager.getInstance().isInBackground());
        assertEquals(link, DeepLinkHelper.getDeepLink());
    }

    @Test
    public void activityLifecycleManager() {
        ActivityLifecycleManager lifecycle = ActivityLifecycleManager.getInstance();
        // With the fresh instance from setUp and no activity started, the manager reports
        // background.
        assertTrue(lifecycle.isInBackground());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        SdkSessionManager.getInstance().setPhoneLogin(true);
        // Two activities are started, so stopping one leaves one in the foreground and the
        // phone-login flag untouched; only when the second stops does the app go to background,
        // which clears the flag.
        first.pause().stop();
        assertFalse(lifecycle.isInBackground());
        assertTrue(SdkSessionManager.getInstance().isPhoneLogin());
        second.pause().stop();
        assertTrue(lifecycle.isInBackground());
        assertFalse(SdkSessionManager.getInstance().isPhoneLogin());
    }

    @Test
    public void configCacheManager() {
        ConfigCacheManager cache = ConfigCacheManager.getInstance();
        // No init config file exists yet, so get returns null and loadAll fails with the
        // init-config message.
        assertNull(cache.getInitConfig(app));
        loadAll();
        assertEquals("initConfig cache file is no exits!", failure.getMessage());

        GetConfigBean config = new GetConfigBean();
        config.setUrlProtocol("https://terms.test/");
        // The file name ends in the SDK version and the channel, "2.90.0-official", matching the
        // header's sdkVersion and channelId.
        cache.saveInitConfig(app, config);
        assertTrue(new File(app.getCacheDir(), "SDKInitCache_2.90.0-official").exists());
        assertEquals("https://terms.test/", cache.getInitConfig(app).getUrlProtocol());
        // With the init file present, loading now fails on the missing third-account file, so
        // loadAllConfig checks the init file first and the third-account file second.
        loadAll();
        assertEquals("thirdConfig cache file is no exits!", failure.getMessage());

        cache.saveThirdAccountConfig(app, new ThirdAccountConfigBean());
        assertTrue(new File(app.getCacheDir(), "ThirdAccountCache_2.90.0-official").exists());
        assertNotNull(cache.getThirdAccountConfig(app));
        heard.clear();
        cache.loadAllConfig(app, new CacheFileUtil.Callback<AllConfigBean>() {
            @Override
            public void onSuccess(AllConfigBean data) {
                heard.add(data.getInitConfig().getUrlProtocol());
                heard.add(String.valueOf(data.getThirdAccountConfig() != null));
            }

            @Override
            public void onFail(Throwable e) {
                heard.add("failed");
            }
        });
        // The load itself finishes on the trampoline, but the callback is posted to the main
        // looper, so nothing is heard until idle.
        assertTrue("answers on the main looper only", heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("https://terms.test/", "true"), heard);

        cache.saveCountryCode(app, new CountryCodeBean());
        // Unlike the two config files, the country code goes under StorageUtil's storage directory
        // and not the cache directory.
        assertTrue(new File(StorageUtil.getStorageDir(app), "WelleVia_CountryCodeCache").exists());
        cache.loadCountryCode(app, record("country"));
        cache.saveLoggedEvents(app, Arrays.asList("login", "bind"));
        cache.loadLoggedEvents(app, record("events"));
        Map<String, String> location = new HashMap<>();
        location.put("country", "JP");
        cache.saveIpLocationData(app, location);
        cache.loadIpLocationData(app, record("location"));
        // Announcements are keyed by the number: this load of 1 runs before anything is saved
        // under 1 and fails, the load of 2 after saving 2 succeeds, and the last load of 1 after
        // saving 1 succeeds.
        cache.loadAnnounce(app, 1, record("before"));
        cache.saveAnnounce(app, 2, new AnnounceList());
        cache.loadAnnounce(app, 2, record("after"));
        cache.saveAnnounce(app, 1, new AnnounceList());
        cache.loadAnnounce(app, 1, record("before"));
        // Every load above has already read its file and only posted its callback, so clearing
        // here drops nothing from them, and idling delivers them in call order.
        heard.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("country CountryCodeBean", "events [login, bind]", "location {country=JP}",
                "before failed", "after AnnounceList", "before AnnounceList"), heard);
    }

    /**
     * Expects exactly one failure from loadAllConfig and leaves its Throwable in failure for the
     * caller to check.
     */
    private void loadAll() {
        heard.clear();
        ConfigCacheManager.getInstance().loadAllConfig(app, record("all"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("all failed"), heard);
    }

    /**
     * Logs the name plus the result; CountryCodeBean and AnnounceList are logged by simple class
     * name so the expected text does not depend on their toString, and other results use toString,
     * such as "events [login, bind]".
     */
    private <T> CacheFileUtil.Callback<T> record(String name) {
        return new CacheFileUtil.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                heard.add(name + " " + (data instanceof CountryCodeBean || data instanceof AnnounceList
                        ? data.getClass().getSimpleName() : data));
            }

            @Override
            public void onFail(Throwable e) {
                heard.add(name + " failed");
                failure = e;
            }
        };
    }

    @Test
    public void headerGetHeaderJson() {
        // The Android id, app version name and stored language set here are expected back as udid,
        // appVersion and appLanguage.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.4.0";
        PreferenceUtil.put(app, "preference_param_current_language", "fr");
        JsonObject header = new Gson().fromJson(Header.getHeaderJson(), JsonObject.class);
        // Exactly 16 keys, so adding or removing a header field changes this count.
        assertEquals(16, header.size());
        assertEquals(100001L, header.get("appId").getAsLong());
        assertEquals("official", header.get("channelId").getAsString());
        assertEquals("1", header.get("mediaId").getAsString());
        assertEquals("fr", header.get("appLanguage").getAsString());
        assertEquals("1.4.0", header.get("appVersion").getAsString());
        assertEquals("a1b2c3", header.get("udid").getAsString());
        assertEquals("2.90.0", header.get("sdkVersion").getAsString());
        assertEquals(app.getPackageName(), header.get("packageName").getAsString());
        assertEquals(PreferenceUtil.getString(app, "preference_param_advertising_id"),
                header.get("androidAdId").getAsString());
        assertEquals(PreferenceUtil.getString(app, "preference_param_appsflyer_id"),
                header.get("afId").getAsString());
        // These come from the device, so they are only checked to be non-empty.
        for (String key : new String[]{"deviceLanguage", "deviceName", "ndid", "osType", "phoneSystemVersion"}) {
            assertFalse(key, header.get(key).getAsString().isEmpty());
        }

        // Each pair is a zone id and the expected text, which is whole hours of the standard
        // offset: Asia/Kolkata at +5:30 gives "+5", and America/New_York gives "-5" whatever the
        // date.
        String[][] zones = {{"Asia/Shanghai", "+8"}, {"America/New_York", "-5"}, {"Asia/Kolkata", "+5"}, {"UTC", "+0"}};
        for (String[] zone : zones) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
            // Each zone is read 20 times, so every call must follow the current default zone and
            // always give the same text.
            for (int i = 0; i < 20; i++) {
                JsonObject json = new Gson().fromJson(Header.getHeaderJson(), JsonObject.class);
                assertEquals(zone[0], zone[1], json.get("deviceTimeZone").getAsString());
            }
        }
    }

    @Test
    public void decorators() {
        SdkSessionManager session = SdkSessionManager.getInstance();
        // getLoginCallback and getActivityDetailCallback are expected to hand back callbacks that
        // clear the phone-login or overseas flag before the game's own method runs, which is why
        // every entry ends in false.
        session.setLoginCallback(new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String channel, String type) {
                heard.add("success " + uid + " " + channel + " " + type + " " + session.isPhoneLogin());
            }

            @Override
            public void onLoginCancel() {
                heard.add("cancel " + session.isPhoneLogin());
            }

            @Override
            public void onLoginFail(int code, String msg, String traceId) {
                heard.add("fail " + code + " " + msg + " " + traceId + " " + session.isPhoneLogin());
            }

            @Override
            public void onDisagreePrivacy() {
                heard.add("disagree " + session.isPhoneLogin());
            }
        });
        session.setActivityDetailCallback(new IGlobalSdkAPICallback.IGetActivityDetailCallback() {
            @Override
            public void onFail(int code, String msg) {
                heard.add("detail fail " + code + " " + msg + " " + session.isOverseas());
            }

            @Override
            public void onJsAction(String action) {
                heard.add("js " + action + " " + session.isOverseas());
            }

            @Override
            public void onWebClose() {
                heard.add("close " + session.isOverseas());
            }
        });
        // The flag is set to true again before every call, so each callback method has to clear
        // it, not just the first one called.
        session.setPhoneLogin(true);
        session.getLoginCallback().onLoginSuccess("u1", "official", "7");
        session.setPhoneLogin(true);
        session.getLoginCallback().onLoginCancel();
        session.setPhoneLogin(true);
        session.getLoginCallback().onLoginFail(20001, "expired", "t9");
        session.setPhoneLogin(true);
        session.getLoginCallback().onDisagreePrivacy();
        session.setOverseas(true);
        session.getActivityDetailCallback().onFail(-1, "timeout");
        session.setOverseas(true);
        session.getActivityDetailCallback().onJsAction("share");
        session.setOverseas(true);
        session.getActivityDetailCallback().onWebClose();
        assertEquals(Arrays.asList("success u1 official 7 false", "cancel false", "fail 20001 expired t9 false",
                "disagree false", "detail fail -1 timeout false", "js share false", "close false"), heard);
    }

    @Test
    public void sdkSessionManager() {
        SdkSessionManager session = SdkSessionManager.getInstance();
        // Gson reads this single-quoted JSON with unquoted names; loginType and thirdUsers are
        // numbers here and come back as strings in UserInfo.
        LoginBean phone = new Gson().fromJson("{uid:'u7', token:'t7', username:'Ann', avatar:'a.png', loginType:7,"
                + " inheritCode:'IC', thirdUsers:[24,25], passwordExist:1, countryCode:'81', phoneNumber:'9012'}", LoginBean.class);
        session.saveLoginInfo(phone);
        UserInfo user = session.getUserInfo();
        assertEquals(Arrays.asList("u7", "t7", "Ann", "a.png", "7", "IC", "81", "9012"), Arrays.asList(user.getUid(),
                user.getToken(), user.getName(), user.getAvatar(), user.getType(), user.getInheritCode(),
                user.getCountryCode(), user.getPhoneNumber()));
        assertEquals(1, user.getPasswordExist());
        assertEquals(Arrays.asList("24", "25"), user.getThirdUsers());
        // toLoginBean copies the fields back but leaves thirdUsers null.
        LoginBean back = session.toLoginBean(user);
        assertEquals(Arrays.asList("u7", "t7", "Ann", "7", "81", "9012"), Arrays.asList(back.getUid(), back.getToken(),
                back.getUsername(), String.valueOf(back.getLoginType()), back.getCountryCode(), back.getPhoneNumber()));
        assertNull(back.getThirdUsers());

        LoginBean guest = new Gson().fromJson("{uid:'u0', token:'t0', loginType:0, passwordExist:1,"
                + " countryCode:'81', phoneNumber:'9012'}", LoginBean.class);
        // With loginType 0, saveLoginInfo drops the phone number and country code and stores
        // passwordExist as 0, while type 7 above kept them.
        session.saveLoginInfo(guest);
        assertEquals("0", session.getUserInfo().getType());
        assertNull(session.getUserInfo().getPhoneNumber());
        assertNull(session.getUserInfo().getCountryCode());
        assertEquals(0, session.getUserInfo().getPasswordExist());
        assertNull(session.toLoginBean(session.getUserInfo()).getPhoneNumber());

        // The login token is held apart from the user info, so clearUserInfo leaves it in place.
        session.setLoginToken("kept");
        session.clearUserInfo();
        assertNull(session.getUserInfo());
        assertEquals("kept", session.getLoginToken());

        assertEquals(5000, session.getTimeoutMillis());
        // Seconds are stored as milliseconds: 8 gives 8000, and the default is 5000.
        session.setTimeoutSeconds(8);
        assertEquals(8000, session.getTimeoutMillis());
    }
}
