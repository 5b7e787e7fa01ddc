/*
 * Singleton that starts and controls crash monitoring and holds the context attached to reports.
 * init records the context and strategy, configures the network layer, and obtains a device UUID
 * first if none exists, then startInit asks the server via initApp. The feature flags in that
 * response decide which handlers to create. sInitState tracks this lifecycle and makes repeated
 * init calls answer immediately unless the last attempt failed. Every result reaches the listener
 * on the main thread, while pause, resume and uninstall act on the handlers stored by a successful
 * start.
 */
package com.wellevia.android.library.crashsdk.sys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.wellevia.android.library.crashsdk.block.BlockCrashHandler;
import com.wellevia.android.library.crashsdk.block.anr.ANRRecoverChecker;
import com.wellevia.android.library.crashsdk.util.DeviceHelper;
import com.wellevia.android.library.crashsdk.javacrash.JavaCrashHandler;
import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.nativecrash.NativeCrashHandler;
import com.wellevia.android.library.crashsdk.net.FeatureFlags;
import com.wellevia.android.library.crashsdk.net.NetCallback;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.net.json.DataJSON;
import com.wellevia.android.library.crashsdk.open.ICrashInitListener;
import com.wellevia.android.library.crashsdk.open.UserStrategy;
import com.wellevia.android.library.crashsdk.sigquit.SigQuitCrashHandler;
import com.wellevia.android.library.crashsdk.sys.Constant.InitState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum CrashCore {
    INSTANCE;

    /**
     * 当前是否初始化成功的状态
     */
    private volatile InitState sInitState = InitState.NO;

    /**
     * Insertion-ordered map whose removeEldestEntry runs after each put, so an 11th key makes size
     * 11 > 10 and drops the oldest entry, capping the map at MAX_EXTRA_INFO_COUNT.
     */
    private volatile Map<String, String> sExtraInfoMap = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return sExtraInfoMap.size() > Constant.MAX_EXTRA_INFO_COUNT;
        }
    });

    private volatile String sExtraInfo;

    /**
     * 日志上下文
     */
    public static Context sContext;

    /**
     * Created on the first successful start only, then stopped and restarted by pause, resume and
     * uninstall.
     */
    private ANRRecoverChecker anrRecoverChecker;

    /**
     * 用户策略
     */
    public static UserStrategy sUserStrategy;

    /**
     * 统计崩溃时的uid值
     */
    public String sUserID;

    /**
     * 统计崩溃时的roleId值
     */
    public String sRoleID;

    /**
     * 游戏热更版本号
     */
    public String sHotfixVersion;

    /**
     * 游戏渠道版本号
     */
    public String sTagVersion;

    /**
     * 额外的文件
     */
    public String extraFilePath;

    /**
     * 额外的文件生成的状态值
     */
    public String extraFileState;

    /**
     * 是否是子文件
     */
    public boolean isSubExtraFile;

    /**
     * 首次初始化时记录的开机以来时间
     */
    public static long sProcessStartTime = 0;

    /**
     * Every handler created by the last successful server response; unInstallCrashSDK disables
     * each one.
     */
    private volatile List<CrashHandler> mCrashHandlers;

    private volatile CrashHandler mSigQuitCrashHandler;

    private volatile CrashHandler mBlockCrashHandler;

    private static final Logger2 LOG = Logger2.getLogger("CrashSDK.CrashCore");

    /**
     * Repeated calls return code 101 while an attempt is running, 0 after success and 103 when
     * switched off; FAILED falls through, so a failed init can be retried.
     */
    public synchronized void init(Context application, NetCoreAPI.Net net, UserStrategy strategy, ICrashInitListener listener) {
        if (sInitState == InitState.RUNNING) {
            callbackInMainThread(listener, 101, "already init,last task is running");
            return;
        } else if (sInitState == InitState.SUCCESS) {
            callbackInMainThread(listener, 0, "already init,and init success");
            return;
        } else if (sInitState == InitState.SWITCH_OFF) {
            callbackInMainThread(listener, 103, "already init,and init switch off");
            return;
        }
        // Set before any asynchronous work, because the lock covers only this method and a second
        // call arriving while the network request is pending must see RUNNING.
        sInitState = InitState.RUNNING;

        LOG.debug("METHOD.init");

        sUserStrategy = strategy;
        sContext = application;

        // Recorded only on the first attempt, so a retry after FAILED keeps the original start
        // time.
        if (sProcessStartTime == 0) {
            sProcessStartTime = SystemClock.elapsedRealtime();
        }

        // The network layer must be configured before both the UUID fetch and initApp use it.
        NetCoreAPI.INSTANCE.initNet(sUserStrategy.getDomain(), net);

        // With no stored UUID, startInit runs later from the fetch callback instead of directly.
        if (TextUtils.isEmpty(DeviceHelper.getDeviceUuid())) {
            DeviceHelper.fetchDeviceUuid(application, net, new DeviceHelper.Callback() {
                @Override
                public void onComplete() {
                    startInit(listener);
                }
            });
        } else {
            startInit(listener);
        }
    }

    private void startInit(final ICrashInitListener listener) {
        try {
            NetCoreAPI.INSTANCE.initApp(sContext, new NetCallback<DataJSON>() {
                @Override
                public void onFailure(int resultCode, String errMsg) {
                    // Code 103 becomes SWITCH_OFF, so later init calls answer 103 without
                    // contacting the server; any other code becomes FAILED and can be retried.
                    if (resultCode == 103) {
                        sInitState = InitState.SWITCH_OFF;
                    } else {
                        sInitState = InitState.FAILED;
                    }
                    callbackInMainThread(listener, resultCode, errMsg);
                    LOG.debug("init.onFailure：resultCode=" + resultCode + ",errMsg=" + errMsg);
                }

                @Override
                public void onSuccess(DataJSON responseData) {
                    // Flag 1 controls debug logging, flag 2 the Java, native and SIGQUIT handlers,
                    // and flag 4 the main-thread block handler.
                    FeatureFlags flags = new FeatureFlags(responseData.getMsw());
                    Logger2.setDebug(flags.isEnabled(1));
                    LOG.debug("init.onSuccess：" + responseData);
                    CrashHandlerFactory factory = new DefaultCrashHandlerFactory();
                    // Replaced on each successful response, so the list holds only handlers from
                    // this start.
                    mCrashHandlers = Collections.synchronizedList(new ArrayList<CrashHandler>());
                    //开启JAVA、NATIVE crash监控
                    if (flags.isEnabled(2)) {
                        CrashHandler javaCrashHandler = factory.create(JavaCrashHandler.class);
                        mCrashHandlers.add(javaCrashHandler);
                        javaCrashHandler.init();

                        //开启native crash监控
                        CrashHandler nativeCrashHandler = factory.create(NativeCrashHandler.class);

                        //native crash 注册失败 全部监控注册失败 后续信号量与主线程卡顿也不走
                        mCrashHandlers.add(nativeCrashHandler);
                        // The native handler is added to the list before this check so uninstall
                        // can still disable it; on failure the state becomes FAILED with code 1,
                        // the Java handler already started stays active, and neither the SIGQUIT
                        // nor the block handler is created.
                        if (!nativeCrashHandler.init()) {
                            sInitState = InitState.FAILED;
                            callbackInMainThread(listener, 1, "init native crash monitor failed");
                            return;
                        }

                        //开启信号量监控
                        CrashHandler sigQuitCrashHandler = factory.create(SigQuitCrashHandler.class);
                        // Kept in a field as well as the list so pause and resume can reach it
                        // directly.
                        mSigQuitCrashHandler = sigQuitCrashHandler;
                        mCrashHandlers.add(mSigQuitCrashHandler);
                        sigQuitCrashHandler.init();
                    }

                    //开启主线程卡顿监控
                    if (flags.isEnabled(4)) {
                        CrashHandler blockCrashHandler = factory.create(BlockCrashHandler.class);
                        mBlockCrashHandler = blockCrashHandler;
                        mCrashHandlers.add(mBlockCrashHandler);
                        blockCrashHandler.init();
                    }

                    // SUCCESS is set only after every enabled handler has been initialised, which
                    // is what pause and resume check.
                    sInitState = InitState.SUCCESS;
                    callbackInMainThread(listener, 0, "init success");

                    if (anrRecoverChecker == null) {
                        anrRecoverChecker = new ANRRecoverChecker();
                        anrRecoverChecker.start();
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously by initApp arrive here; failures reported later
            // go to onFailure.
            e.printStackTrace();
            sInitState = InitState.FAILED;
            callbackInMainThread(listener, 1, e.getMessage());
        }
    }

    /**
     * Stops only the SIGQUIT and block monitoring and the recovery checker; the Java and native
     * handlers keep running, and nothing happens before a successful start.
     */
    public synchronized void pauseBlockCheck() {
        if (sInitState != InitState.SUCCESS) {
            return;
        }
        if (mSigQuitCrashHandler != null) {
            mSigQuitCrashHandler.disable();
        }
        if (mBlockCrashHandler != null) {
            mBlockCrashHandler.disable();
        }
        if (anrRecoverChecker != null) {
            anrRecoverChecker.stop();
        }
    }

    /**
     * Resumes by calling init again on the paused handlers rather than through a separate enable
     * call.
     */
    public synchronized void resumeBlockCheck() {
        if (sInitState != InitState.SUCCESS) {
            return;
        }
        if (mSigQuitCrashHandler != null) {
            mSigQuitCrashHandler.init();
        }
        if (mBlockCrashHandler != null) {
            mBlockCrashHandler.init();
        }
        if (anrRecoverChecker != null) {
            anrRecoverChecker.start();
        }
    }

    /**
     * The plain string is used by getExtraInfo only while the key-value map is empty.
     */
    public void reportExtraInfo(String extraInfo) {
        LOG.debug("METHOD.reportExtraInfo");
        sExtraInfo = extraInfo;
    }

    public boolean addExtraInfo(String key, String value) {
        try {
            if (sExtraInfoMap == null) {
                return false;
            }
            // Removing first makes an updated key the newest entry; put alone keeps its old
            // position in insertion order, so it would be evicted first.
            if (sExtraInfoMap.containsKey(key)) {
                sExtraInfoMap.remove(key);
            }
            sExtraInfoMap.put(key, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A non-empty map becomes a JSON object, for example {"level":"5"}, or "" if serialising
     * fails; otherwise a non-empty string s becomes {"default":"s"}; otherwise, or after a
     * JSONException, the raw string is returned, which may be null.
     */
    public String getExtraInfo() {
        if (sExtraInfoMap != null && !sExtraInfoMap.isEmpty()) {
            try {
                final Moshi moshi = new Moshi.Builder().build();
                final JsonAdapter<Map> adapter = moshi.adapter(Map.class);
                return adapter.toJson(sExtraInfoMap);
            } catch (Exception e) {
                return "";
            }
        } else if (!TextUtils.isEmpty(sExtraInfo)) {
            try {
                JSONObject object = new JSONObject();
                object.putOpt("default", sExtraInfo);
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sExtraInfo;
    }

    /**
     * A null message is sent as ""; the listener is called directly on the main thread and posted
     * to the main looper from any other thread.
     */
    public synchronized void callbackInMainThread(final ICrashInitListener listener, final int code, final String msg) {
        if (listener == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onInitComplete(code, msg == null ? "" : msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitComplete(code, msg == null ? "" : msg);
                }
            });
        }
    }

    public void setRoleID(String roleID) {
        LOG.debug("METHOD.setRoleID:" + roleID);
        sRoleID = roleID;
    }

    public void setUserID(String userId) {
        LOG.debug("METHOD.setUserID:" + userId);
        sUserID = userId;
    }

    public void setHotfixVersion(String version) {
        LOG.debug("METHOD.setHotfixVersion:" + version);
        sHotfixVersion = version;
    }

    public void setTagVersion(String version) {
        LOG.debug("METHOD.setTagVersion:" + version);
        sTagVersion = version;
    }

    /**
     * Disables every stored handler and stops the checker only when the list is non-empty;
     * sInitState is left as it is, so a later init still answers "already init".
     */
    public void unInstallCrashSDK() {
        LOG.debug("unRegisterCrashSDK");
        if (null != mCrashHandlers && !mCrashHandlers.isEmpty()) {
            for (CrashHandler crashHandler : mCrashHandlers) {
                if (null != crashHandler) {
                    crashHandler.disable();
                }
            }

            if (null != anrRecoverChecker) {
                anrRecoverChecker.stop();
            }
        }
    }
}
