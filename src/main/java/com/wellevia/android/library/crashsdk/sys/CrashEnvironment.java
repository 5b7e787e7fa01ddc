/*
 * Snapshots the device and app state at a crash and gives the crash its file name. collect() reads
 * the values through CrashJniBridge and CrashCore into an EnvJson, and must run before
 * getEnvironment(); isValid() tells whether it has run. The name counter is static, so every
 * instance, whichever handler owns it, draws from one rising sequence. getEnvironment() adds the
 * extra file's state from the ExtraFileCache only when it serializes, so a state set after
 * collect() still gets in.
 */
package com.wellevia.android.library.crashsdk.sys;

import com.wellevia.android.library.crashsdk.jni.CrashJniBridge;
import com.wellevia.android.library.crashsdk.net.json.EnvJson;
import com.wellevia.android.library.crashsdk.util.JsonUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The environment of a handler's current crash. collect() takes the snapshot and picks the crash's
 * file name: the time in ms, raised past the last name so that names keep growing.
 */
public class CrashEnvironment {
    /**
     * Last name handed out by any instance, shared so that two crashes never get the same name.
     */
    private static final AtomicLong sLastName = new AtomicLong();
    private final ExtraFileCache mExtraFileCache;
    private volatile EnvJson mEnv;
    private volatile String mFileName;

    CrashEnvironment(ExtraFileCache extraFileCache) {
        mExtraFileCache = extraFileCache;
    }

    public void collect() {
        long now = System.currentTimeMillis();
        // Takes the clock unless it has not moved past the last name. Example: last 1000 and now
        // 1000 give 1001, while now 1005 gives 1005. The atomic update keeps this true when
        // several handlers collect at once.
        long name = sLastName.updateAndGet(last -> Math.max(now, last + 1));
        EnvJson env = new EnvJson();
        env.crashTimestamp = CrashJniBridge.getCrashTimestamp();
        env.processUpTime = CrashJniBridge.getProcessUpTime();
        env.deviceIp = CrashJniBridge.getDeviceIp();
        env.language = CrashJniBridge.getLanguage();
        env.country = CrashJniBridge.getCountry();
        env.deviceSystem = CrashJniBridge.getDeviceSystem();
        env.batteryFree = CrashJniBridge.getBatteryFree();
        env.netType = CrashJniBridge.getNetType();
        env.sdkVersion = CrashJniBridge.getSDKVersion();
        env.appVersion = CrashJniBridge.getAppVersion();
        env.groupId = CrashJniBridge.getGroupID();
        env.orientation = CrashJniBridge.getOrientation();
        env.extraInfo = CrashJniBridge.getExtraInfo();
        env.userId = CrashCore.INSTANCE.sUserID;
        env.roleId = CrashCore.INSTANCE.sRoleID;
        env.hotfixVersion = CrashCore.INSTANCE.sHotfixVersion;
        env.tagVersion = CrashCore.INSTANCE.sTagVersion;
        // Published only after every field is filled, so a reader that sees isValid() true never
        // sees a half-built snapshot.
        mEnv = env;
        mFileName = String.valueOf(name);
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isValid() {
        return mEnv != null;
    }

    /** The snapshot as JSON, with the extra file's state as the crash left it. */
    public String getEnvironment() {
        mEnv.extraFileState = mExtraFileCache.getState();
        return JsonUtils.toJson(EnvJson.class, mEnv);
    }

    @Override
    public String toString() {
        return "CrashEnvironment{fileName=" + mFileName + ", env=" + (mEnv == null ? null : JsonUtils.toJson(EnvJson.class, mEnv)) + "}";
    }
}
