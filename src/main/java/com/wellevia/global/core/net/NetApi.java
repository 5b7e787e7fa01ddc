/*
 * Sends each server call of the SDK and turns the answer into one BaseObserver callback. Every
 * public method names its request and lists its parameters. request builds the JSON body and URL
 * from those and from the session, then runs post through RxJava. post adds the header, writes the
 * body and parses the reply with the data type the caller gave. A failed connection, an HTTP error
 * status, unreadable JSON or an empty reply reaches the observer as an Rx error instead of an
 * answer.
 */
package com.wellevia.global.core.net;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.wellevia.global.core.bean.ActivateCodeKg;
import com.wellevia.global.core.bean.ActivateCodeResultBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.bean.Header;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.utils.DialogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The SDK's client of its server. Each request POSTs a JSON object to the session's server URL
 * followed by the request's name: its parameters, and the request header under "header". It runs
 * on an IO thread, with the session's timeout, and the observer hears the answer on the main
 * thread. showLoading shows a progress dialog on the calling screen until the answer comes.
 */
public class NetApi {

    /**
     * One Gson for building parameters and parsing answers. Gson instances are thread-safe, so
     * concurrent requests on IO threads can share it. Its default settings leave parameters whose
     * value is null out of the written body.
     */
    private static final Gson GSON = new Gson();

    public static void getConfig(Context context, BaseObserver<GetConfigBean> observer) {
        // No parameters of its own, so the body carries only the header added in post.
        request(context, "getConfig", GetConfigBean.class, observer, false);
    }

    public static void guestLogin(Context context, String ticket, String randStr, BaseObserver<LoginBean> observer, boolean showLoading) {
        request(context, "guestLogin", LoginBean.class, observer, showLoading, "ticket", ticket, "randStr", randStr);
    }

    public static void tokenLogin(Context context, String token, String uid, int loginType, BaseObserver<LoginBean> observer, boolean showLoading) {
        // Gson turns the boxed loginType into a JSON number, not a string.
        request(context, "tokenLogin", LoginBean.class, observer, showLoading, "token", token, "uid", uid, "loginType", loginType);
    }

    /**
     * A new guest account for a device whose stored account (deviceToken) is bound to thirdType.
     */
    public static void newGuestLogin(Context context, String thirdType, String deviceToken, String ticket, String randStr, BaseObserver<LoginBean> observer) {
        request(context, "newGuestLogin", LoginBean.class, observer, false,
                "thirdType", thirdType, "deviceToken", deviceToken, "ticket", ticket, "randStr", randStr);
    }

    /**
     * A new guest account in place of the logged-in one (token, uid).
     */
    public static void newGuest(Context context, String token, String uid, String ticket, String randStr, BaseObserver<LoginBean> observer) {
        // The old account's token and uid name the account being replaced; the LoginBean in the
        // reply is the new guest.
        request(context, "newGuest", LoginBean.class, observer, false, "token", token, "uid", uid, "ticket", ticket, "randStr", randStr);
    }

    public static void thirdLogin(Context context, int loginType, ThirdInfo thirdInfo, BaseObserver<LoginBean> observer) {
        // thirdInfo is serialized by Gson into a nested JSON object under the thirdInfo key.
        request(context, "thirdLogin", LoginBean.class, observer, false, "loginType", loginType, "thirdInfo", thirdInfo);
    }

    /**
     * Binds the third-party account to the account uid that deviceToken logs in.
     */
    public static void bindThird(Context context, String deviceToken, String uid, int loginType, ThirdInfo thirdInfo, BaseObserver<LoginBean> observer) {
        request(context, "bindThird", LoginBean.class, observer, false,
                "deviceToken", deviceToken, "uid", uid, "loginType", loginType, "thirdInfo", thirdInfo);
    }

    public static void unbindThird(Context context, int loginType, String uid, String deviceToken, BaseObserver<LoginBean> observer) {
        // loginType names the third-party kind to unbind and is sent as a JSON number.
        request(context, "unbindThird", LoginBean.class, observer, false, "loginType", loginType, "uid", uid, "deviceToken", deviceToken);
    }

    public static void deleteGuest(Context context, String token, String uid, BaseObserver<Object> observer) {
        // With Object.class any data parses; only the answer's code decides success.
        request(context, "deleteGuest", Object.class, observer, false, "token", token, "uid", uid);
    }

    /**
     * Whether the third-party account is bound to any account.
     */
    public static void checkThirdUser(Context context, int loginType, String token, ThirdInfo thirdInfo, BaseObserver<Boolean> observer) {
        // The answer's data is read as a JSON boolean; if the data field is missing it is left
        // null.
        request(context, "checkThirdUser", Boolean.class, observer, false, "loginType", loginType, "token", token, "thirdInfo", thirdInfo);
    }

    public static void deleteAccount(Context context, String uid, String token, String deviceId, BaseObserver<Object> observer) {
        request(context, "deleteAccount", Object.class, observer, false, "uid", uid, "token", token, "deviceId", deviceId);
    }

    /**
     * A share code of the account (shareUid, shareToken), asked for by the logged-in one (uid, token).
     */
    public static void createShareCode(Context context, String uid, String token, String shareToken, String shareUid, BaseObserver<ShareCode> observer) {
        request(context, "createShareCode", ShareCode.class, observer, false,
                "uid", uid, "token", token, "shareToken", shareToken, "shareUid", shareUid);
    }

    public static void getShareCode(Context context, String uid, String token, BaseObserver<ShareCode> observer) {
        request(context, "getShareCode", ShareCode.class, observer, false, "uid", uid, "token", token);
    }

    public static void loginByShareCode(Context context, String shareCode, BaseObserver<LoginBean> observer) {
        request(context, "loginByShareCode", LoginBean.class, observer, false, "shareCode", shareCode);
    }

    /**
     * Logs in the account whose migration code (its inheritCode) this is.
     */
    public static void loginByMigrationCode(Context context, String migrationCode, BaseObserver<LoginBean> observer) {
        request(context, "loginByMigrationCode", LoginBean.class, observer, false, "migrationCode", migrationCode);
    }

    /**
     * Keeps an account that is waiting for deletion.
     */
    public static void recoverAccount(Context context, String uid, String token, BaseObserver<LoginBean> observer) {
        request(context, "recoverAccount", LoginBean.class, observer, false, "uid", uid, "token", token);
    }

    public static void invalidateShareCode(Context context, String uid, String token, BaseObserver<Object> observer) {
        request(context, "invalidateShareCode", Object.class, observer, false, "uid", uid, "token", token);
    }

    public static void checkActivateUser(Context context, String uid, String token, String code, boolean showLoading, BaseObserver<ActivateCodeKg> observer) {
        // showLoading is passed through, so this is one of the few requests that can show a
        // progress dialog.
        request(context, "checkActivateUser", ActivateCodeKg.class, observer, showLoading, "uid", uid, "token", token, "code", code);
    }

    public static void activateCode(Context context, String uid, String token, String code, boolean showLoading, BaseObserver<ActivateCodeResultBean> observer) {
        request(context, "activateCode", ActivateCodeResultBean.class, observer, showLoading, "uid", uid, "token", token, "code", code);
    }

    public static void sendEmailCode(Context context, String email, BaseObserver<Object> observer) {
        request(context, "sendEmailCode", Object.class, observer, false, "email", email);
    }

    public static void sendSmsCode(Context context, String phoneNumber, String countryCode, BaseObserver<Object> observer) {
        // phoneNumber and countryCode are sent as separate fields; nothing here joins them.
        request(context, "sendSmsCode", Object.class, observer, false, "phoneNumber", phoneNumber, "countryCode", countryCode);
    }

    public static void loginByEmail(Context context, String email, String code, BaseObserver<LoginBean> observer) {
        request(context, "loginByEmail", LoginBean.class, observer, false, "email", email, "code", code);
    }

    public static void loginByPhone(Context context, String phoneNumber, String countryCode, String code, BaseObserver<LoginBean> observer) {
        request(context, "loginByPhone", LoginBean.class, observer, false,
                "phoneNumber", phoneNumber, "countryCode", countryCode, "code", code);
    }

    public static void bindEmail(Context context, String uid, String token, String email, String code, BaseObserver<LoginBean> observer) {
        request(context, "bindEmail", LoginBean.class, observer, false, "uid", uid, "token", token, "email", email, "code", code);
    }

    public static void bindPhone(Context context, String uid, String token, String phoneNumber, String countryCode, String code, BaseObserver<LoginBean> observer) {
        request(context, "bindPhone", LoginBean.class, observer, false,
                "uid", uid, "token", token, "phoneNumber", phoneNumber, "countryCode", countryCode, "code", code);
    }

    /**
     * keyValues: the request's parameters, each name followed by its value.
     */
    private static <T> void request(Context context, String name, Type dataType, BaseObserver<T> observer,
                                    boolean showLoading, Object... keyValues) {
        // Pairs are read two at a time: ("uid", "42", "loginType", 3) becomes
        // {"uid":"42","loginType":3}. An odd count throws ArrayIndexOutOfBoundsException, and a
        // name that is not a String throws ClassCastException, both on the calling thread.
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            // A repeated name replaces the earlier value, because JsonObject keeps one member per
            // name.
            body.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        // The URL and timeout are read now on the calling thread, so session changes made after
        // this call do not affect a request already made.
        String url = SdkSessionManager.getInstance().getServerUrl() + "/" + name;
        int timeout = SdkSessionManager.getInstance().getTimeoutMillis();
        // fromCallable defers post until subscription and turns any exception it throws into
        // onError. subscribeOn moves the blocking HTTP work to an IO thread, and observeOn moves
        // the callbacks to the main thread.
        Observable<BaseResponse<T>> answer = Observable.fromCallable(() -> NetApi.<T>post(url, body, timeout, dataType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (showLoading) {
            // The dialog is shown on the calling thread before subscribing. doFinally dismisses it
            // on the main thread after the observer has handled the answer or error, or when the
            // subscription is disposed.
            Dialog loading = DialogUtil.showLoading(context);
            answer = answer.doFinally(loading::dismiss);
        }
        // Subscribing starts the request; nothing is sent before this line.
        answer.subscribe(observer);
    }

    /**
     * Runs on an IO thread and blocks until the reply is read. Every failure is thrown, so Rx
     * delivers it to BaseObserver.onError(Throwable).
     */
    private static <T> BaseResponse<T> post(String url, JsonObject body, int timeout, Type dataType) throws IOException {
        // The header is built here on the IO thread, from Header's state at send time, and becomes
        // the last member of the body.
        body.add("header", JsonParser.parseString(Header.getHeaderJson()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts take the same value, so a slow connect and a slow read can each use it
            // in full before a SocketTimeoutException.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            // doOutput must be true before getOutputStream is called, or HttpURLConnection refuses
            // to give an output stream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // Written as UTF-8 to match the declared charset; closing the stream ends the
                // request body before the reply is read.
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an HTTP error status such as 404 or 500, so
            // those reach the observer as NETWORK_ERROR and not as a server code.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // The parameterized type tells Gson the data type, so LoginBean.class gives
                // BaseResponse<LoginBean>. Malformed JSON throws JsonSyntaxException, which also
                // ends as NETWORK_ERROR.
                BaseResponse<T> response = GSON.fromJson(in, TypeToken.getParameterized(BaseResponse.class, dataType).getType());
                // Gson returns null for an empty reply, and fromCallable may not emit null, so an
                // empty reply becomes an IOException naming the URL.
                if (response == null) {
                    throw new IOException(url + " answered nothing");
                }
                return response;
            }
        } finally {
            // Runs whether the reply was read or an exception was thrown.
            connection.disconnect();
        }
    }
}
