/*
 * Builds the crash server's requests and reads their answers, sending each one through the Net
 * stored by initNet. Every request starts from identity, which gathers the app, settings and
 * device fields from CrashCore.sUserStrategy. initApp turns the init answer into DataJSON,
 * reportCrash adds a builder's fields and files and parses a ResponseJSON, and traceCrash sends a
 * count without waiting for it. initApp and reportCrash call mNet directly, so initNet must come
 * first; only traceCrash copes with a missing transport.
 */
package com.wellevia.android.library.crashsdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.net.json.DataJSON;
import com.wellevia.android.library.crashsdk.net.json.ResponseJSON;
import com.wellevia.android.library.crashsdk.net.json.SDKInfoData;
import com.wellevia.android.library.crashsdk.net.json.TraceInfoData;
import com.wellevia.android.library.crashsdk.net.request.ReportRequestBuilder;
import com.wellevia.android.library.crashsdk.open.UserStrategy;
import com.wellevia.android.library.crashsdk.sys.CrashCore;
import com.wellevia.android.library.crashsdk.util.DeviceHelper;
import com.wellevia.android.library.crashsdk.util.JsonUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The crash server's calls, sent through the game's {@link Net}. Each answer is JSON of the form
 * {"code": 0, "msg": "...", "data": {...}}; code 0 is OK and 103 means the SDK is switched off.
 */
public enum NetCoreAPI {
    INSTANCE;

    /**
     * The game's transport, handed in at init: an asynchronous POST of form fields and files
     * (multipart) to a URL.
     */
    public interface Net {
        /**
         * Sends the request and answers exactly once, on any thread: onSuccess with the body of an
         * HTTP 200 answer, else onFailure with the HTTP status, or -1 when no answer came. The URL
         * is the strategy's domain followed by the path; without a domain it is the bare path, and
         * the game sends it to its own crash server.
         */
        void post(String url, Map<String, String> fields, Map<String, File> files, NetCallback<String> callback);
    }

    private static final Logger2 LOGGER = Logger2.getLogger("CrashSDK.NetCoreAPI");
    /**
     * volatile because initNet and the senders, a crashing thread among them, can run on different
     * threads.
     */
    private volatile String mDomain;
    private volatile Net mNet;

    public void initNet(String domain, Net net) {
        mDomain = domain;
        mNet = net;
    }

    public String url(String path) {
        // With mDomain null or "", url("/app/init") is "/app/init"; otherwise the domain is
        // followed directly by the path, with no separator added between them.
        return TextUtils.isEmpty(mDomain) ? path : mDomain + path;
    }

    /** Asks the server whether the SDK runs for this app, and with which feature bits. */
    public void initApp(Context context, final NetCallback<DataJSON> callback) {
        // No files are sent, and the answer comes on whatever thread Net answers on.
        mNet.post(url("/app/init"), identity(context), Collections.emptyMap(), new NetCallback<String>() {
            @Override
            public void onFailure(int resultCode, String errMsg) {
                callback.onFailure(resultCode, errMsg);
            }

            @Override
            public void onSuccess(String body) {
                JSONObject answer;
                try {
                    // A body that does not parse as JSON becomes failure -1, with the raw body in
                    // the message.
                    answer = new JSONObject(body);
                } catch (Exception e) {
                    callback.onFailure(-1, "bad answer: " + body);
                    return;
                }
                // A missing code reads as -1, which counts as failure.
                int code = answer.optInt("code", -1);
                // A missing or non-object data turns into the text "null"; a null result from
                // fromJson counts as failure below.
                DataJSON data = JsonUtils.fromJson(DataJSON.class, String.valueOf(answer.optJSONObject("data")));
                // A non-zero code, such as 103 when the SDK is off, reaches the caller as
                // resultCode with the server's msg.
                if (code != 0 || data == null) {
                    callback.onFailure(code, answer.optString("msg"));
                } else {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /** Uploads one crash; the callback's onSuccess means the server took it. */
    public void reportCrash(Context context, ReportRequestBuilder builder, final ReportCallback callback) {
        // identity returns a new map on each call, and putAll runs last, so a builder field with
        // the same name as an identity field wins.
        Map<String, String> fields = identity(context);
        fields.putAll(builder.getFields());
        mNet.post(url("/crash/report"), fields, builder.getFiles(), new NetCallback<String>() {
            @Override
            public void onFailure(int resultCode, String errMsg) {
                // The code and message are joined into one string because ReportCallback carries
                // only text.
                callback.onFailure(resultCode + " " + errMsg);
            }

            @Override
            public void onSuccess(String body) {
                // Only a parse that yields null fails here; an answer with a non-zero code still
                // goes to onSuccess, so the caller must check getCode.
                ResponseJSON response = JsonUtils.fromJson(ResponseJSON.class, body);
                if (response == null) {
                    callback.onFailure("bad answer: " + body);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Counts a crash of the type on the server. Runs on the crashing thread, so it only hands the
     * request on; false when there is no transport yet.
     */
    public boolean traceCrash(int crashType) {
        // Read once into a local so that a concurrent initNet cannot change the transport between
        // the check and the post.
        Net net = mNet;
        if (net == null || CrashCore.sContext == null) {
            return false;
        }
        TraceInfoData trace = new TraceInfoData();
        trace.setCrashType(crashType);
        SDKInfoData sdkInfo = SDKInfoData.generate();
        Map<String, String> fields = identity(CrashCore.sContext);
        fields.put("crashType", String.valueOf(trace.getCrashType()));
        fields.put("osType", sdkInfo.getOsType());
        // Nothing waits on this answer, so it is only logged: a warning on failure and debug text
        // on success.
        net.post(url("/crash/trace"), fields, Collections.emptyMap(), new NetCallback<String>() {
            @Override
            public void onFailure(int resultCode, String errMsg) {
                LOGGER.w("traceCrash failed: " + resultCode + " " + errMsg);
            }

            @Override
            public void onSuccess(String body) {
                LOGGER.debug("traceCrash: " + body);
            }
        });
        // true only means the request was handed to Net, not that the server counted the crash.
        return true;
    }

    /** Who asks: the app, its settings and the device. */
    private Map<String, String> identity(Context context) {
        // sUserStrategy must be set before any request is built, since its getters are called on
        // it directly.
        UserStrategy strategy = CrashCore.sUserStrategy;
        Map<String, String> fields = new HashMap<>();
        fields.put("appId", strategy.getAppID());
        fields.put("appKey", strategy.getAppKEY());
        fields.put("groupId", strategy.getGroupID());
        fields.put("pluginVersion", String.valueOf(strategy.getPluginVersion()));
        fields.put("engineType", String.valueOf(strategy.getEngineType()));
        fields.put("runMode", String.valueOf(strategy.getRunMode()));
        fields.put("uuid", String.valueOf(DeviceHelper.getDeviceUuid()));
        fields.put("sdkVersion", SDKInfoData.generate().getSdkVersion());
        fields.put("packageName", context.getPackageName());
        return fields;
    }
}
