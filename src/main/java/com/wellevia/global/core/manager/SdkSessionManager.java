/*
 * Holds the SDK's process-wide session state in one lazily created object: endpoints and
 * identifiers, login and privacy flags, the signed-in user's UserInfo, and the callbacks and
 * listeners passed between UI screens and the host app. Almost every member is a plain getter or
 * setter, so a value stays as last written until it is overwritten or releaseInstance drops the
 * whole object. Login and activity-detail callbacks are stored inside decorators that reset the
 * phone-login and overseas flags here on every outcome, and ActivityLifecycleManager also clears
 * phone-login when the app goes to the background. saveLoginInfo and toLoginBean convert between
 * LoginBean and UserInfo.
 */
package com.wellevia.global.core.manager;

import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.AIHelpConfigBean;
import com.wellevia.global.core.bean.DialogManager;
import com.wellevia.global.core.bean.GameInfo;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.PrivacyContentBean;
import com.wellevia.global.core.bean.PrivacyStateBean;
import com.wellevia.global.core.bean.RoleInfo;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.bean.VerifyCodeManager;
import com.wellevia.global.core.decorator.ActivityDetailCallbackDecorator;
import com.wellevia.global.core.decorator.LoginCallbackDecorator;
import com.wellevia.global.core.moudle.deeplink.DeepLinkHandler;
import com.wellevia.global.core.ui.ActivityMigrationCodeLogin;
import com.wellevia.global.core.ui.FragmentGdprConsent;
import com.wellevia.global.core.ui.FragmentGetConfigError;
import com.wellevia.global.core.ui.FragmentLegalTerms;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.base.NativeLoginResultListener;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.List;

public class SdkSessionManager {
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, which double-checked locking relies on.
     */
    private static volatile SdkSessionManager instance;
    private String sdkVersion;
    private String packageName;
    private String serverUrl;
    private String hostUrl;
    private String currentLanguage;

    private int errorCode;
    // 用户信息
    private UserInfo userInfo;
    // 角色信息
    private RoleInfo roleInfo;
    // 游戏信息
    private GameInfo gameInfo;
    // 第三方信息
    private ThirdInfo thirdInfo;

    private AIHelpConfigBean aihelpConfig;

    private boolean privacyShown;
    private boolean initFinished;
    private String termsUrl;
    /**
     * How the current login attempt started: "guest", "token", "phone", "third" or "share".
     */
    private String loginMethod;
    /**
     * ActivityDetailCallbackDecorator resets this to false on every activity-detail event.
     */
    private boolean overseas;

    private VerifyCodeManager verifyCodeManager;

    private DialogManager dialogManager;

    /**
     * Starts non-null, so getLoginToken returns a non-null value until setLoginToken stores null.
     */
    private String loginToken = "";
    private String accountType;
    private String appChannel;
    private String deviceId;

    /**
     * Starts as ""; getUserIdentity returns this value.
     */
    private String userIdentity = "";
    private String pendingAction;

    /**
     * Nothing here increments it; callers read it, change it and write it back through the getter
     * and setter.
     */
    private int loginAttemptCount;
    private String clientId;

    private String sdkToken;
    private String appKey;
    private String sessionId;
    private String regionCode;
    private String countryCode;
    private String gameVersion;

    /**
     * These lists are stored and returned by reference, so a caller that mutates a list it passed
     * in or got back changes session state too.
     */
    private List<Integer> supportedTypes;

    private List<Integer> pageTypes;

    private List<Integer> loginMethods;
    private boolean guest;
    private boolean loggingOut;
    private boolean loginRequired;
    private boolean autoLogin;
    private boolean debugMode;
    private boolean accountBound;
    /**
     * Cleared by LoginCallbackDecorator on each login outcome, and by ActivityLifecycleManager
     * when the last started activity stops.
     */
    private boolean phoneLogin;

    // 超时时间 (默认5秒)
    private int timeoutSeconds = 5;
    private boolean autoRegister;

    private int cacheDuration;
    // 绑定提示间隔时间（s）
    private int guestBindPromptSeconds = 259200;
    private boolean privacyAgreed;
    private boolean thirdLoginEnabled;
    private boolean guestEnabled;
    private List<String> privacyTags;
    private boolean agreed;
    private String bindPhone;
    private FragmentLegalTerms.LegalTermsCallback legalTermsCallback;

    /**
     * Callbacks supplied by the host app or by UI screens; each is kept until replaced. Of all
     * these, only loginCallback and activityDetailCallback are wrapped before they are stored.
     */
    private IGlobalSdkAPICallback.IBindClose bindCloseCallback;
    private IGlobalSdkAPICallback.ILoginCallback loginCallback;
    private IGlobalSdkAPICallback.ILogoutCallback logoutCallback;
    private IGlobalSdkAPICallback.IPayCallback payCallback;
    private IGlobalSdkAPICallback.IQrScanResultCallback qrScanCallback;
    private IGlobalSdkAPICallback.IGetActivityDetailCallback activityDetailCallback;
    private NativeLoginResultListener nativeLoginListener;
    private FragmentPhone.PhoneResultListener phoneResultListener;
    private ActivityMigrationCodeLogin.MCodeLoginListener mCodeLoginListener;
    private FragmentGetConfigError.ReTryCallback reTryCallback;
    private FragmentGdprConsent.GdprCallback gdprCallback;
    private List<PrivacyContentBean> privacyContentList;
    private PrivacyContentBean privacyContent;
    private PrivacyStateBean privacyState;
    private DeepLinkHandler deepLinkHandler;

    private SdkSessionManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two objects.
     */
    public static SdkSessionManager getInstance() {
        if (instance == null) {
            synchronized (SdkSessionManager.class) {
                if (instance == null) {
                    instance = new SdkSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the static reference. The next getInstance call builds a fresh object with every
     * field back at its initial value, for example timeoutSeconds 5 and guestBindPromptSeconds
     * 259200. Code still holding the old reference keeps seeing the old state.
     */
    public void releaseInstance() {
        instance = null;
        Logger2.log("---CrsObLog---releaseMemoryCache call");
    }

    public AIHelpConfigBean getAihelpConfig() {
        return aihelpConfig;
    }

    public void setAihelpConfig(AIHelpConfigBean aihelpConfig) {
        this.aihelpConfig = aihelpConfig;
    }

    public void setDeepLinkHandler(DeepLinkHandler deepLinkHandler) {
        this.deepLinkHandler = deepLinkHandler;
    }

    public DeepLinkHandler getDeepLinkHandler() {
        return deepLinkHandler;
    }

    public void setMCodeLoginListener(ActivityMigrationCodeLogin.MCodeLoginListener mCodeLoginListener) {
        this.mCodeLoginListener = mCodeLoginListener;
    }

    /**
     * Always wraps, even a null argument, so getActivityDetailCallback returns a non-null
     * decorator after any call here.
     */
    public void setActivityDetailCallback(IGlobalSdkAPICallback.IGetActivityDetailCallback activityDetailCallback) {
        this.activityDetailCallback = new ActivityDetailCallbackDecorator(activityDetailCallback);
    }

    public IGlobalSdkAPICallback.IGetActivityDetailCallback getActivityDetailCallback() {
        return activityDetailCallback;
    }

    public void setPhoneResultListener(FragmentPhone.PhoneResultListener phoneResultListener) {
        this.phoneResultListener = phoneResultListener;
    }

    /**
     * Has the same effect as setPhoneResultListener(null).
     */
    public void clearPhoneResultListener() {
        this.phoneResultListener = null;
    }
    public void setNativeLoginListener(NativeLoginResultListener nativeLoginListener) {
        this.nativeLoginListener = nativeLoginListener;
    }

    public void setRoleInfo(RoleInfo info) {
        this.roleInfo = info;
    }

    public void setReTryCallback(FragmentGetConfigError.ReTryCallback reTryCallback) {
        this.reTryCallback = reTryCallback;
    }

    public void setGdprCallback(FragmentGdprConsent.GdprCallback gdprCallback) {
        this.gdprCallback = gdprCallback;
    }

    public FragmentGdprConsent.GdprCallback getGdprCallback() {
        return gdprCallback;
    }

    public void setPrivacyContent(PrivacyContentBean privacyContent) {
        this.privacyContent = privacyContent;
    }

    public void setQrScanCallback(IGlobalSdkAPICallback.IQrScanResultCallback qrScanCallback) {
        this.qrScanCallback = qrScanCallback;
    }


    public NativeLoginResultListener getNativeLoginListener() {
        return nativeLoginListener;
    }

    public List<Integer> getLoginMethods() {
        return loginMethods;
    }

    public void setLoginMethods(List<Integer> loginMethods) {
        this.loginMethods = loginMethods;
    }

    public IGlobalSdkAPICallback.ILogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public ActivityMigrationCodeLogin.MCodeLoginListener getMCodeLoginListener() {
        return mCodeLoginListener;
    }


    public String getAccountType() {
        return accountType;
    }

    /**
     * Converts stored seconds to milliseconds: the default 5 gives 5000. Keep seconds at or below
     * 2147483 so the product fits in an int.
     */
    public int getTimeoutMillis() {
        return timeoutSeconds * 1000;
    }

    /**
     * Stores the value unchecked, so zero or negative seconds pass straight through to
     * getTimeoutMillis.
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public IGlobalSdkAPICallback.IPayCallback getPayCallback() {
        return payCallback;
    }

    public FragmentPhone.PhoneResultListener getPhoneResultListener() {
        return phoneResultListener;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    public List<PrivacyContentBean> getPrivacyContentList() {
        return privacyContentList;
    }

    public void setPrivacyContentList(List<PrivacyContentBean> privacyContentList) {
        this.privacyContentList = privacyContentList;
    }

    public int getLoginAttemptCount() {
        return loginAttemptCount;
    }

    public void setLoginAttemptCount(int loginAttemptCount) {
        this.loginAttemptCount = loginAttemptCount;
    }

    public PrivacyStateBean getPrivacyState() {
        return privacyState;
    }

    public void setPrivacyState(PrivacyStateBean privacyState) {
        this.privacyState = privacyState;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public List<Integer> getPageTypes() {
        return pageTypes;
    }

    public void setPageTypes(List<Integer> pageTypes) {
        this.pageTypes = pageTypes;
    }

    public FragmentGetConfigError.ReTryCallback getReTryCallback() {
        return reTryCallback;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getSessionId() {
        return sessionId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Created on first request and then reused, so every caller shares one VerifyCodeManager until
     * releaseInstance.
     */
    public VerifyCodeManager getVerifyCodeManager() {
        if (verifyCodeManager == null) {
            verifyCodeManager = new VerifyCodeManager();
        }
        return verifyCodeManager;
    }

    /**
     * Lazily created and shared in the same way as the VerifyCodeManager.
     */
    public DialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }
        return dialogManager;
    }

    public void setPayCallback(IGlobalSdkAPICallback.IPayCallback payCallback) {
        this.payCallback = payCallback;
    }


    /**
     * Returns seconds, while the matching setter takes days.
     */
    public int getGuestBindPromptSeconds() {
        return guestBindPromptSeconds;
    }

    /**
     * Converts days to seconds at 86400 per day: 3 days gives 259200, the field's initial value.
     * Zero or negative days are only logged and leave the previous interval in place.
     */
    public void setGuestBindPromptDays(int days) {
        if (days > 0) {
            // 天数换算为秒
            guestBindPromptSeconds = days * 24 * 60 * 60;
        } else {
            Logger2.log("---CrsObLog---guestBindPromptDays error=" + days);
        }
    }

    public int getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(int cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public IGlobalSdkAPICallback.IBindClose getBindCloseCallback() {
        return bindCloseCallback;
    }

    public boolean isPrivacyShown() {
        return privacyShown;
    }

    public void setPrivacyShown(boolean privacyShown) {
        this.privacyShown = privacyShown;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setPendingAction(String pendingAction) {
        this.pendingAction = pendingAction;
    }

    public String getPendingAction() {
        return pendingAction;
    }

    public boolean isAutoRegister() {
        return autoRegister;
    }

    public void setAutoRegister(boolean autoRegister) {
        this.autoRegister = autoRegister;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAccountBound(boolean accountBound) {
        this.accountBound = accountBound;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isAccountBound() {
        return accountBound;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public boolean isThirdLoginEnabled() {
        return thirdLoginEnabled;
    }

    public void setThirdLoginEnabled(boolean thirdLoginEnabled) {
        this.thirdLoginEnabled = thirdLoginEnabled;
    }

    public boolean isGuestEnabled() {
        return guestEnabled;
    }

    public void setGuestEnabled(boolean guestEnabled) {
        this.guestEnabled = guestEnabled;
    }

    public boolean isPhoneLogin() {
        return phoneLogin;
    }

    public void setPhoneLogin(boolean phoneLogin) {
        this.phoneLogin = phoneLogin;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public void setPrivacyAgreed(boolean privacyAgreed) {
        this.privacyAgreed = privacyAgreed;
    }

    public boolean isLoggingOut() {
        return loggingOut;
    }

    public void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public void setOverseas(boolean overseas) {
        this.overseas = overseas;
    }

    /**
     * Never returns null. A new GameInfo is created on first access, unlike getRoleInfo and
     * getUserInfo, which return null until a value is set.
     */
    public GameInfo getGameInfo() {
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        return gameInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Does nothing when no user is stored, so a call before saveLoginInfo or after clearUserInfo
     * drops the code.
     */
    public void setUserInheritCode(String inheritCode) {
        if (userInfo != null) {
            userInfo.setInheritCode(inheritCode);
        }
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public IGlobalSdkAPICallback.ILoginCallback getLoginCallback() {
        return loginCallback;
    }

    public IGlobalSdkAPICallback.IQrScanResultCallback getQrScanCallback() {
        return qrScanCallback;
    }

    public List<String> getPrivacyTags() {
        return privacyTags;
    }

    public void setPrivacyTags(List<String> privacyTags) {
        this.privacyTags = privacyTags;
    }

    public FragmentLegalTerms.LegalTermsCallback getLegalTermsCallback() {
        return legalTermsCallback;
    }

    public void setLegalTermsCallback(FragmentLegalTerms.LegalTermsCallback legalTermsCallback) {
        this.legalTermsCallback = legalTermsCallback;
    }

    public String getUserIdentity(){
        return userIdentity;
    }

    public List<Integer> getSupportedTypes() {
        return supportedTypes;
    }

    public void setSupportedTypes(List<Integer> supportedTypes) {
        this.supportedTypes = supportedTypes;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    /**
     * Wraps every value, even null, in a LoginCallbackDecorator, so each login outcome resets
     * phoneLogin to false before the host's handler runs. getLoginCallback therefore returns the
     * wrapper, not the object passed in.
     */
    public void setLoginCallback(IGlobalSdkAPICallback.ILoginCallback loginCallback) {
        this.loginCallback = new LoginCallbackDecorator(loginCallback);
    }

    public void setLogoutCallback(IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setBindCloseCallback(IGlobalSdkAPICallback.IBindClose bindCloseCallback) {
        this.bindCloseCallback = bindCloseCallback;
    }

    /**
     * Builds a fresh UserInfo rather than editing the current one. The login type is stored as its
     * decimal string, so 7 becomes "7", which toLoginBean parses back. Password-exists, country
     * code and phone number are copied only for type 7; for other types those fields keep what a
     * new UserInfo holds.
     */
    public void saveLoginInfo(LoginBean bean) {
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setUid(bean.getUid());
        newUserInfo.setToken(bean.getToken());
        newUserInfo.setName(bean.getUsername());
        newUserInfo.setAvatar(bean.getAvatar());
        newUserInfo.setType(bean.getLoginType() + "");
        newUserInfo.setInheritCode(bean.getInheritCode());
        // Third-party user entries are converted by ConvertUtil.convertThirdUsers before they are
        // stored.
        newUserInfo.setThirdUsers(ConvertUtil.convertThirdUsers(bean.getThirdUsers()));
        if (bean.getLoginType() == 7) {
            newUserInfo.setPasswordExist(bean.getPasswordExist());
            newUserInfo.setCountryCode(bean.getCountryCode());
            newUserInfo.setPhoneNumber(bean.getPhoneNumber());
        }
        // Assigning last means that if anything above throws, the previous user stays in place.
        this.userInfo = newUserInfo;
    }

    /**
     * Reverse of saveLoginInfo. The argument must be non-null and its type must hold an integer
     * string, because Integer.parseInt throws NumberFormatException otherwise, for example on
     * null. Third-party users are not copied back, so a round trip through saveLoginInfo does not
     * carry them.
     */
    public LoginBean toLoginBean(UserInfo userInfo) {
        LoginBean bean = new LoginBean();
        bean.setUid(userInfo.getUid());
        bean.setToken(userInfo.getToken());
        bean.setUsername(userInfo.getName());
        bean.setAvatar(userInfo.getAvatar());
        bean.setLoginType(Integer.parseInt(userInfo.getType()));
        bean.setInheritCode(userInfo.getInheritCode());
        if (Integer.parseInt(userInfo.getType()) == 7) {
            bean.setPasswordExist(userInfo.getPasswordExist());
            bean.setCountryCode(userInfo.getCountryCode());
            bean.setPhoneNumber(userInfo.getPhoneNumber());
        }
        return bean;
    }

    /**
     * Clears only the user; tokens, flags, role info and callbacks keep their current values.
     */
    public void clearUserInfo() {
        this.userInfo = null;
        Logger2.log("---CrsObLog---cleanForLogout call");
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

    /**
     * True once GlobalSdk.init has applied a config, fetched or cached.
     */
    public boolean isInitFinished() {
        return initFinished;
    }

    public void setInitFinished(boolean initFinished) {
        this.initFinished = initFinished;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    /**
     * Stores any string; nothing here checks it against the listed values.
     */
    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

}
