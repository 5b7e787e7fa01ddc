/*
 * Builds the request header JSON. getHeaderJson collects every value fresh on each call: ad and
 * AppsFlyer IDs from preferences, app ID from app config, app and system language, device data,
 * the zone offset, a fixed SDK version, and channel and media IDs. Gson then serializes the bean
 * and the result is logged. Nothing is cached between calls, and it relies on ContextHolder
 * already holding the context, which GlobalSdk.init sets up.
 */
package com.wellevia.global.core.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.base.update.config.AppConfig;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.PreferenceUtil;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.utils.DeviceInfo;
import com.wellevia.global.core.utils.LanguageUtil;

import java.util.Calendar;

public class Header {

    private String afId;
    private String androidAdId;
    /**
     * A long, so it is written to the JSON as a number rather than text.
     */
    private long appId;
    private String appLanguage;
    private String appVersion;
    private String channelId;
    private String deviceLanguage;
    private String deviceName;
    private String deviceTimeZone;
    /**
     * Kept as text even though it is built from an int.
     */
    private String mediaId;
    private String ndid;
    private int osType;
    private String packageName;
    private String phoneSystemVersion;
    private String sdkVersion;
    private String udid;

    /**
     * 获取 Header json 字符串
     */
    public static String getHeaderJson() {
        Context context = ContextHolder.getContext();
        Header header = new Header();
        header.setAfId(PreferenceUtil.getString(context, "preference_param_appsflyer_id"));
        header.setAndroidAdId(PreferenceUtil.getString(context, "preference_param_advertising_id"));
        // Long.parseLong throws NumberFormatException if the "appId" config value is null or not a
        // whole number, which fails the whole header build.
        header.setAppId(Long.parseLong(AppConfig.getConfigValue(context, "appId")));
        header.setAppLanguage(LanguageUtil.getLanguageCode(LanguageUtil.getCurrentLocale(context)));
        header.setPackageName(context.getPackageName());
        header.setAppVersion(DeviceInfo.getAppVersion(context));
        header.setDeviceLanguage(LanguageUtil.getLanguageCode(LanguageUtil.getSystemLocale()));
        header.setDeviceName(DeviceInfo.getDeviceName());
        header.setDeviceTimeZone(getTimeZoneShort());
        header.setUdid(DeviceInfo.getUdid(context));
        header.setNdid(DeviceInfo.getNdid(context));
        header.setOsType(DeviceInfo.getOsType());
        header.setPhoneSystemVersion(DeviceInfo.getSystemVersion());
        // The same literal is used as the crash key in GlobalSdk.init, so keep the two in step.
        header.setSdkVersion("2.90.0");
        // The int is stored as decimal text, so 12 becomes "12" and the JSON carries it as a
        // string.
        int mediaId = Constant.getMediaId(context);
        header.setChannelId(Constant.getChannelId(context));
        header.setMediaId(String.valueOf(mediaId));
        // A plain Gson uses field names as keys and skips null fields, so any value left null is
        // missing from the header.
        String headerJson = new Gson().toJson(header);
        Logger2.debug("Request Header Info : " + headerJson);
        return headerJson;
    }

    /**
     * UTC offset in whole hours, e.g. "+8" or "-5".
     */
    private static String getTimeZoneShort() {
        // ZONE_OFFSET is the raw zone offset without daylight saving. Integer division by
        // 3,600,000 truncates it to whole hours: UTC+8 gives 28,800,000 ms, so 8, and UTC+5:30
        // gives 19,800,000 ms, so 5.
        Calendar cal = Calendar.getInstance();
        int tz = cal.get(Calendar.ZONE_OFFSET);
        // Integer division truncates toward zero, so negative offsets move toward zero too:
        // UTC-3:30 is -12,600,000 ms, giving -3.
        Long time = (long) (tz / (60 * 60 * 1000));
        Logger2.debug(String.valueOf(time.intValue()));
        // Zero counts as non-negative, so UTC yields "+0"; negative values already carry the minus
        // sign from String.valueOf.
        if (time.intValue() >= 0) {
            return "+" + String.valueOf(time.intValue());
        }
        return String.valueOf(time.intValue());
    }

    public String getAfId() {
        return afId;
    }

    public String getAndroidAdId() {
        return androidAdId;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getNdid() {
        return ndid;
    }

    public int getOsType() {
        return osType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUdid() {
        return udid;
    }

    public void setAfId(String afId) {
        this.afId = afId;
    }

    public void setAndroidAdId(String androidAdId) {
        this.androidAdId = androidAdId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }


}
