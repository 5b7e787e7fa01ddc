/*
 * Holds the server's config response as Gson maps it: each field is bound to the JSON key in its
 * @SerializedName, which can differ from the field name, as with "shkg", "thirdWebPayKg",
 * "privacyContents" and "thirdAccount". A key missing from the JSON leaves an int at 0 and a
 * string, list or nested bean at null, so readers must handle both. GlobalSdk passes the whole
 * object to ConfigCacheManager, stores its thirdAccount part separately, and copies urlProtocol,
 * networkTimeout and privacyContent into the session. Some fields have a getter but no setter, so
 * only Gson fills them.
 */
package com.wellevia.global.core.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.wellevia.global.login.ThirdAccountConfigBean;

import java.util.List;

/**
 * description ： 获取用户配置的实体类
 */
public class GetConfigBean {

    /**
     * Nested bean; null when "appsFlyerConfig" is absent, so check it before reading its fields.
     */
    @SerializedName("appsFlyerConfig")
    @Expose
    private AppsflyerConfigBean appsFlyerConfig;
    /**
     * Null when the key is absent; an empty JSON string gives "" instead, so the two cases differ.
     */
    @SerializedName("adidFacebook")
    @Expose
    private String adidFacebook;
    /**
     * Same null-versus-empty rule as adidFacebook.
     */
    @SerializedName("adidGoogleplay")
    @Expose
    private String adidGoogleplay;
    /**
     * Gson builds a List field from a JSON array; it is null when the key is absent and empty when
     * the server sends [].
     */
    @SerializedName("domains")
    @Expose
    private List<String> domains;
    /**
     * Read independently of languages; nothing here checks that this value appears in that list.
     */
    @SerializedName("languageDefault")
    @Expose
    private String languageDefault;
    @SerializedName("languages")
    @Expose
    private List<String> languages;
    /**
     * A JSON null element becomes a null Integer, and unboxing it to int throws
     * NullPointerException.
     */
    @SerializedName("loginTypes")
    @Expose
    private List<Integer> loginTypes;
    /**
     * Same element rule as loginTypes.
     */
    @SerializedName("bindTypes")
    @Expose
    private List<Integer> bindTypes;
    @SerializedName("aiHelpConfig")
    @Expose
    private AIHelpConfigBean aiHelpConfig;
    /**
     * An absent key and a sent 0 both leave 0, so readers cannot tell them apart; a fractional
     * value such as 1.5 fails the parse.
     */
    @SerializedName("kgLog")
    @Expose
    private int kgLog;
    /**
     * Gson rejects the whole response with a JsonSyntaxException if this number is above
     * 2,147,483,647, since the field is an int.
     */
    @SerializedName("timestamp")
    @Expose
    private int timestamp;
    /**
     * GlobalSdk.applyConfig hands this to the session as the terms URL.
     */
    @SerializedName("urlProtocol")
    @Expose
    private String urlProtocol;
    @SerializedName("urlHelp")
    @Expose
    private String urlHelp;
    /**
     * Absent and 0 look the same, as with every int field here.
     */
    @SerializedName("kgPrivacy")
    @Expose
    private int kgPrivacy;
    @SerializedName("privacyType")
    @Expose
    private int privacyType;
    @SerializedName("urlPrivacy")
    @Expose
    private String urlPrivacy;
    /**
     * One object from "privacyContent", separate from the "privacyContents" list below.
     */
    @SerializedName("privacyContent")
    @Expose
    private PrivacyContentBean privacyContent;
    /**
     * The field name differs from its key, so renaming the field keeps the mapping but editing the
     * annotation breaks it.
     */
    @SerializedName("privacyContents")
    @Expose
    private List<PrivacyContentBean> privacyContentMulLang;
    @SerializedName("kgRoleLoginLog")
    @Expose
    private int kgRoleLoginLog;
    /**
     * Int like the others: absent gives 0.
     */
    @SerializedName("roleLoginLogInterval")
    @Expose
    private int roleLoginLogInterval;
    /**
     * Parsed into the nested PushContract type declared at the end of this class.
     */
    @SerializedName("pushContract")
    @Expose
    private PushContract pushContract;
    @SerializedName("activityProHosts")
    @Expose
    private List<String> activityProHosts;
    /**
     * applyConfig passes this to setTimeoutSeconds only when it is above 0: 15 is applied, while 0
     * (absent) or -1 keeps the session's existing timeout.
     */
    @SerializedName("networkTimeout")
    @Expose
    private int networkTimeout;
    /**
     * Kept as received; nothing here checks or transforms it.
     */
    @SerializedName("googleTranslateKey")
    @Expose
    private String googleTranslateKey;
    @SerializedName("translationType")
    @Expose
    private String translationType;
    @SerializedName("kgShareCode")
    @Expose
    private int kgShareCode;
    @SerializedName("kgUnbind")
    @Expose
    private int kgUnbind;
    /**
     * Stored as the raw string from the JSON, with no parsing or decoding in this class.
     */
    @SerializedName("clientPublicKey")
    @Expose
    private String clientPublicKey;
    /**
     * A String, unlike the int fields, so a reader that needs a number must parse it and handle
     * null or non-numeric text.
     */
    @SerializedName("maxUserRecoverDays")
    @Expose
    private String maxUserRecoverDays;
    /**
     * Integer list; a null element breaks unboxing, as with loginTypes.
     */
    @SerializedName("reissuePayTypes")
    @Expose
    private List<Integer> reissuePayTypes;
    @SerializedName("customerServiceType")
    @Expose
    private int customerServiceType;
    /**
     * Read separately from customerServiceType; this class does not link the two.
     */
    @SerializedName("customerServiceUrl")
    @Expose
    private String customerServiceUrl;
    @SerializedName("defaultCountryCode")
    @Expose
    private String defaultCountryCode;
    @SerializedName("patchUrl")
    @Expose
    private String patchUrl;
    @SerializedName("webLoginCallbackUrl")
    @Expose
    private String webLoginCallbackUrl;
    /**
     * Fields from here down to gameRenderConfigUrl have getters but no setters.
     */
    @SerializedName("kgQuickLogin")
    @Expose
    private int kgQuickLogin;
    @SerializedName("guestBindPromptType")
    @Expose
    private int guestBindPromptType;
    @SerializedName("guestBindPromptDays")
    @Expose
    private int guestBindPromptDays;
    /**
     * The field is kgSh but the key is "shkg"; toString prints it under the key name.
     */
    @SerializedName("shkg")
    @Expose
    private int kgSh;
    /**
     * The field is twpKg but the key is "thirdWebPayKg"; toString also uses the key name.
     */
    @SerializedName("thirdWebPayKg")
    @Expose
    private int twpKg;
    @SerializedName("thirdWebPayUrl")
    @Expose
    private String thirdWebPayUrl;
    @SerializedName("proHostImapi")
    @Expose
    private String proHostImapi;
    @SerializedName("officialWebPayUrl")
    @Expose
    private String officialWebPayUrl;
    @SerializedName("kgGuestGoogleCaptcha")
    @Expose
    private int kgGuestGoogleCaptcha;
    @SerializedName("gameRenderConfigUrl")
    @Expose
    private String gameRenderConfigUrl;
    /**
     * Bound to "thirdAccount". On a successful fetch GlobalSdk also stores it through
     * saveThirdAccountConfig, and toString leaves it out.
     */
    @SerializedName("thirdAccount")
    @Expose
    private ThirdAccountConfigBean thirdAccountConfigBean;

    /**
     * Getters return the stored reference, so a caller that changes a returned list changes this
     * object.
     */
    public List<String> getActivityProHosts() {
        return activityProHosts;
    }

    public String getAdidFacebook() {
        return adidFacebook;
    }

    public String getAdidGoogleplay() {
        return adidGoogleplay;
    }

    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }

    public AppsflyerConfigBean getAppsFlyerConfig() {
        return appsFlyerConfig;
    }

    public List<Integer> getBindTypes() {
        return bindTypes;
    }

    public String getClientPublicKey() {
        return clientPublicKey;
    }

    public int getCustomerServiceType() {
        return customerServiceType;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public List<String> getDomains() {
        return domains;
    }

    public String getGameRenderConfigUrl() {
        return gameRenderConfigUrl;
    }

    public String getGoogleTranslateKey() {
        return googleTranslateKey;
    }

    public int getGuestBindPromptDays() {
        return guestBindPromptDays;
    }

    public int getGuestBindPromptType() {
        return guestBindPromptType;
    }

    public int getKgGuestGoogleCaptcha() {
        return kgGuestGoogleCaptcha;
    }

    public int getKgLog() {
        return kgLog;
    }

    public int getKgPrivacy() {
        return kgPrivacy;
    }

    public int getKgQuickLogin() {
        return kgQuickLogin;
    }

    public int getKgRoleLoginLog() {
        return kgRoleLoginLog;
    }

    public int getKgSh() {
        return kgSh;
    }

    public int getKgShareCode() {
        return kgShareCode;
    }

    public int getKgUnbind() {
        return kgUnbind;
    }

    public String getLanguageDefault() {
        return languageDefault;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public List<Integer> getLoginTypes() {
        return loginTypes;
    }

    public String getMaxUserRecoverDays() {
        return maxUserRecoverDays;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public String getOfficialWebPayUrl() {
        return officialWebPayUrl;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    public List<PrivacyContentBean> getPrivacyContentMulLang() {
        return privacyContentMulLang;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public String getProHostImapi() {
        return proHostImapi;
    }

    public PushContract getPushContract() {
        return pushContract;
    }

    public List<Integer> getReissuePayTypes() {
        return reissuePayTypes;
    }

    public int getRoleLoginLogInterval() {
        return roleLoginLogInterval;
    }

    public ThirdAccountConfigBean getThirdAccountConfigBean() {
        return thirdAccountConfigBean;
    }

    public String getThirdWebPayUrl() {
        return thirdWebPayUrl;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTranslationType() {
        return translationType;
    }

    public int getTwpKg() {
        return twpKg;
    }

    public String getUrlHelp() {
        return urlHelp;
    }

    public String getUrlPrivacy() {
        return urlPrivacy;
    }

    public String getUrlProtocol() {
        return urlProtocol;
    }

    public String getWebLoginCallbackUrl() {
        return webLoginCallbackUrl;
    }

    /**
     * Setters store the given reference without copying it, so later changes to the caller's list
     * show through.
     */
    public void setActivityProHosts(List<String> activityProHosts) {
        this.activityProHosts = activityProHosts;
    }

    public void setAdidFacebook(String adidFacebook) {
        this.adidFacebook = adidFacebook;
    }

    public void setAdidGoogleplay(String adidGoogleplay) {
        this.adidGoogleplay = adidGoogleplay;
    }

    public void setAiHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    public void setAppsFlyerConfig(AppsflyerConfigBean appsFlyerConfig) {
        this.appsFlyerConfig = appsFlyerConfig;
    }

    public void setBindTypes(List<Integer> bindTypes) {
        this.bindTypes = bindTypes;
    }

    public void setClientPublicKey(String clientPublicKey) {
        this.clientPublicKey = clientPublicKey;
    }

    public void setCustomerServiceType(int customerServiceType) {
        this.customerServiceType = customerServiceType;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    public void setDefaultCountryCode(String defaultCountryCode) {
        this.defaultCountryCode = defaultCountryCode;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setGoogleTranslateKey(String googleTranslateKey) {
        this.googleTranslateKey = googleTranslateKey;
    }

    public void setKgLog(int kgLog) {
        this.kgLog = kgLog;
    }

    public void setKgPrivacy(int kgPrivacy) {
        this.kgPrivacy = kgPrivacy;
    }

    public void setKgRoleLoginLog(int kgRoleLoginLog) {
        this.kgRoleLoginLog = kgRoleLoginLog;
    }

    public void setKgShareCode(int kgShareCode) {
        this.kgShareCode = kgShareCode;
    }

    public void setKgUnbind(int kgUnbind) {
        this.kgUnbind = kgUnbind;
    }

    public void setLanguageDefault(String languageDefault) {
        this.languageDefault = languageDefault;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public void setLoginTypes(List<Integer> loginTypes) {
        this.loginTypes = loginTypes;
    }

    public void setMaxUserRecoverDays(String maxUserRecoverDays) {
        this.maxUserRecoverDays = maxUserRecoverDays;
    }

    public void setNetworkTimeout(int networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    public void setOfficialWebPayUrl(String officialWebPayUrl) {
        this.officialWebPayUrl = officialWebPayUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public void setPrivacyContent(PrivacyContentBean privacyContent) {
        this.privacyContent = privacyContent;
    }

    public void setPrivacyContentMulLang(List<PrivacyContentBean> privacyContentMulLang) {
        this.privacyContentMulLang = privacyContentMulLang;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public void setPushContract(PushContract pushContract) {
        this.pushContract = pushContract;
    }

    public void setReissuePayTypes(List<Integer> reissuePayTypes) {
        this.reissuePayTypes = reissuePayTypes;
    }

    public void setRoleLoginLogInterval(int roleLoginLogInterval) {
        this.roleLoginLogInterval = roleLoginLogInterval;
    }

    public void setThirdAccountConfigBean(ThirdAccountConfigBean thirdAccountConfigBean) {
        this.thirdAccountConfigBean = thirdAccountConfigBean;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setTranslationType(String translationType) {
        this.translationType = translationType;
    }

    public void setUrlHelp(String urlHelp) {
        this.urlHelp = urlHelp;
    }

    public void setUrlPrivacy(String urlPrivacy) {
        this.urlPrivacy = urlPrivacy;
    }

    public void setUrlProtocol(String urlProtocol) {
        this.urlProtocol = urlProtocol;
    }

    @Override
    public String toString() {
        // Built by concatenation, so a null field prints as null, and a quoted string field prints
        // as 'null'. Nested beans print through their own toString.
        return "GetConfigBean{" +
                "appsFlyerConfig=" + appsFlyerConfig +
                ", adidFacebook='" + adidFacebook + '\'' +
                ", adidGoogleplay='" + adidGoogleplay + '\'' +
                ", domains=" + domains +
                ", languageDefault='" + languageDefault + '\'' +
                ", languages=" + languages +
                ", loginTypes=" + loginTypes +
                ", bindTypes=" + bindTypes +
                ", aiHelpConfig=" + aiHelpConfig +
                ", kgLog=" + kgLog +
                ", timestamp=" + timestamp +
                ", urlProtocol='" + urlProtocol + '\'' +
                ", urlHelp='" + urlHelp + '\'' +
                ", kgPrivacy=" + kgPrivacy +
                ", privacyType=" + privacyType +
                ", urlPrivacy='" + urlPrivacy + '\'' +
                ", privacyContent=" + privacyContent +
                ", privacyContentMulLang=" + privacyContentMulLang +
                ", kgRoleLoginLog=" + kgRoleLoginLog +
                ", roleLoginLogInterval=" + roleLoginLogInterval +
                ", pushContract=" + pushContract +
                ", activityProHosts=" + activityProHosts +
                ", networkTimeout=" + networkTimeout +
                ", googleTranslateKey='" + googleTranslateKey + '\'' +
                ", translationType='" + translationType + '\'' +
                ", kgShareCode=" + kgShareCode +
                ", kgUnbind=" + kgUnbind +
                ", clientPublicKey='" + clientPublicKey + '\'' +
                ", maxUserRecoverDays='" + maxUserRecoverDays + '\'' +
                ", reissuePayTypes=" + reissuePayTypes +
                ", customerServiceType=" + customerServiceType +
                ", customerServiceUrl='" + customerServiceUrl + '\'' +
                ", defaultCountryCode='" + defaultCountryCode + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", webLoginCallbackUrl='" + webLoginCallbackUrl + '\'' +
                ", kgQuickLogin=" + kgQuickLogin +
                ", guestBindPromptType=" + guestBindPromptType +
                ", guestBindPromptDays=" + guestBindPromptDays +
                ", shkg=" + kgSh +
                ", thirdWebPayKg=" + twpKg +
                ", thirdWebPayUrl=" + thirdWebPayUrl +
                ", proHostImapi=" + proHostImapi +
                ", officialWebPayUrl=" + officialWebPayUrl +
                ", kgGuestGoogleCaptcha=" + kgGuestGoogleCaptcha +
                ", gameRenderConfigUrl=" + gameRenderConfigUrl +
                '}';
    }

    /**
     * Static nested type, so Gson can create it without a GetConfigBean instance; content is null
     * when its key is absent.
     */
    public static class PushContract {

        @SerializedName("content")
        @Expose
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "PushContract{" +
                    "content='" + content + '\'' +
                    '}';
        }
    }

}
