/*
 * Turns an event name and flat name/value strings into an ordered map and logs it through
 * DfgaPlatform. record is the single path used by both recorders here and by LoginRecordManager.
 * EventRecorder holds the per-call events, and DeviceRecorder holds the count of accounts the
 * device stores. Both are reached through shared instances.
 */
package com.wellevia.global.core.moudle.record;

import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.utils.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the SDK's analytics events to the analytics platform: one event per game call, named
 * after it.
 */
public class RecordManager {

    /**
     * Shared stateless recorders; the two getters always return these same objects.
     */
    private static final EventRecorder EVENT_RECORDER = new EventRecorder();
    private static final DeviceRecorder DEVICE_RECORDER = new DeviceRecorder();

    public static EventRecorder getEventRecorder() {
        return EVENT_RECORDER;
    }

    public static DeviceRecorder getDeviceRecorder() {
        return DEVICE_RECORDER;
    }

    /**
     * keyValues: the event's parameters, each name followed by its value.
     */
    public static void record(String event, String... keyValues) {
        // LinkedHashMap keeps the parameters in the order given. A repeated name keeps its first
        // position but takes the last value. With no keyValues the map is empty and only the event
        // name is logged.
        Map<String, String> params = new LinkedHashMap<>();
        // keyValues must have an even length. With an odd count the last name reads past the end
        // and throws ArrayIndexOutOfBoundsException before anything is logged.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // The map goes to DfgaPlatform as built, so null values are handed on unchanged.
        DfgaPlatform.getInstance().logEvent(event, params);
    }

    public static class EventRecorder {

        public void recordGetDeviceTokens() {
            record("getDeviceTokens");
        }

        public void recordDeviceInfo() {
            // The values are read on each call, so the event shows the device and app version at
            // that moment; the app version uses the context held by ContextHolder.
            record("deviceInfo", "deviceName", DeviceInfo.getDeviceName(), "systemVersion", DeviceInfo.getSystemVersion(),
                    "appVersion", DeviceInfo.getAppVersion(ContextHolder.getContext()));
        }

        public void recordOpenTerms() {
            record("openTerms");
        }

        public void recordGuestLogin() {
            record("guestLogin");
        }

        public void recordTokenLogin() {
            record("tokenLogin");
        }

        public void recordNewGuestLogin() {
            record("newGuestLogin");
        }

        public void recordThirdLogin() {
            record("thirdLogin");
        }

        public void recordBindThird() {
            record("bindThird");
        }

        public void recordCheckThirdUser() {
            record("checkThirdUser");
        }

        public void recordOpenPrivacyTips() {
            record("openPrivacyTips");
        }

        public void recordShareCodeLogin() {
            record("shareCodeLogin");
        }

        public void recordUnbindThird(String token, String deviceId, String thirdType) {
            record("unbindThird", "token", token, "deviceId", deviceId, "thirdType", thirdType);
        }

        public void recordDeleteGuest(String token, String deviceId) {
            record("deleteGuest", "token", token, "deviceId", deviceId);
        }

        public void recordCreateShareCode(String shareCode, String imageUrl) {
            record("createShareCode", "shareCode", shareCode, "imageUrl", imageUrl);
        }

        public void recordGetShareCode(String uid, String shareCode, String imageUrl) {
            record("getShareCode", "uid", uid, "shareCode", shareCode, "imageUrl", imageUrl);
        }

        public void recordInvalidateShareCode(String result) {
            record("invalidateShareCode", "result", result);
        }
    }

    public static class DeviceRecorder {

        /**
         * How many accounts the device keeps.
         */
        public void recordDeviceTokens() {
            // Loads the whole stored account list and sends its size as text; for example, three
            // stored accounts give count "3".
            record("deviceTokens", "count", String.valueOf(AccountDbHelper.getInstance().getAccounts().size()));
        }
    }
}
