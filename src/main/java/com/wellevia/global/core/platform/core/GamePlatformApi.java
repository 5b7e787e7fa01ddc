/*
 * Static entry points a game calls for login, binding, account deletion, share codes, QR scanning
 * and activation codes. Most methods first check a function switch and the arguments through
 * ParamCheckUtil and record an event through RecordManager. They then either open an SDK screen or
 * send a NetApi request whose observer reports back to the caller's callback. State is shared
 * through SdkSessionManager: the login method name set before each login, the current UserInfo
 * that the share-code, deletion and activation calls need, and the cached ThirdInfo reused to skip
 * a new third-party authorization. Bind and unbind results are written to both the session and the
 * AccountDbHelper store.
 */
package com.wellevia.global.core.platform.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.FunctionSwitch;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.ActivateCodeKg;
import com.wellevia.global.core.bean.ActivateCodeResultBean;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.cdk.record.CdkRecordManager;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.permission.PermissionHelper;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.CheckThirdUserObserver;
import com.wellevia.global.core.net.observer.DeleteAccountObserver;
import com.wellevia.global.core.net.observer.GuestLoginObserver;
import com.wellevia.global.core.net.observer.ShareCodeLoginObserver;
import com.wellevia.global.core.net.observer.ThirdBindObserver;
import com.wellevia.global.core.net.observer.ThirdLoginObserver;
import com.wellevia.global.core.net.observer.TokenLoginObserver;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.AuthPlatform;
import com.wellevia.global.core.platform.LoginLauncher;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.platform.PlatformHelper;
import com.wellevia.global.core.ui.ActivityLogin;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentLegalTerms;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.FragmentQrScan;
import com.wellevia.global.core.ui.FragmentTitleWebView;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DeviceUtil;
import com.wellevia.global.core.utils.ErrorDialogUtil;
import com.wellevia.global.core.utils.LanguageUtil;
import com.wellevia.global.core.utils.ParamCheckUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class GamePlatformApi {

    public static void getDeviceTokens(Context context, IGlobalSdkAPICallback.IGetDeviceTokenCallback callback) {
        // A call made before init finishes is only logged as an error. The three recordings and
        // the token request still go ahead.
        if (!SdkSessionManager.getInstance().isInitFinished()) {
            Logger2.error("---GamePlatform---getDeviceTokens must call after init finished");
        }
        if (!ParamCheckUtil.checkContext(context, "getDeviceTokens")) {
            return;
        }
        RecordManager.getEventRecorder().recordGetDeviceTokens();
        RecordManager.getEventRecorder().recordDeviceInfo();
        RecordManager.getDeviceRecorder().recordDeviceTokens();

        PlatformHelper.getDeviceTokens(context, callback);
    }

    public static void openTermsByGame(Context context) {
        if (FunctionSwitch.isDisabled("openTermsByGame")) {
            return;
        }
        if (!ParamCheckUtil.checkContext(context, "openTermsByGame")) {
            return;
        }
        RecordManager.getEventRecorder().recordOpenTerms();
        // The terms screen opens only when the session holds a non-empty terms URL. Otherwise the
        // user sees a toast and no screen opens.
        if (!TextUtils.isEmpty(SdkSessionManager.getInstance().getTermsUrl())) {
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentTitleWebView.KEY_SHOW_TYPE, FragmentTitleWebView.SHOW_TERMS);
            context.startActivity(ActivityLogin.getIntent(context, FragmentTitleWebView.class, bundle));
        } else {
            // The toast text is looked up through a context built for the language LanguageUtil
            // reports, so it follows the SDK language rather than the default context's locale.
            String errorStr = ResourceUtil.getString(LanguageUtil.createLanguageContext(context, LanguageUtil.getLanguage(context)), "global_lib_warm_prompt_hint");
            ToastUtil.show(errorStr);
        }

    }

    /**
     * Only a call with isFirst true records the guest-login event. The retry dialogs below call
     * back with false, so one user attempt records a single event however many retries follow.
     */
    public static void guestLoginByGame(final Context context, boolean isFirst) {
        if (!ParamCheckUtil.checkContext(context, "guestLoginByGame")) {
            return;
        }
        if (isFirst) {
            RecordManager.getEventRecorder().recordGuestLogin();
        }
        SdkSessionManager.getInstance().setLoginMethod("guest");
        // The context must be an Activity, or this cast throws ClassCastException. reCAPTCHA runs
        // before any network call. A captcha failure and a server error both show a retry dialog
        // that reruns this whole method, captcha included.
        RecaptchaManager.verifyWithRecaptcha((Activity) context, false, new RecaptchaManager.RecaptchaListener() {
            @Override
            public void onVerifyFailure(String code, String errorMsg) {
                DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GamePlatformApi.guestLoginByGame(context, false);
                    }
                };
                // The captcha code must be a decimal string here, because Integer.parseInt throws
                // NumberFormatException on anything else. The dialog shows the localized prompt
                // text, not the captcha's errorMsg.
                ErrorDialogUtil.showRetryDialog(context, Integer.parseInt(code), ResourceUtil.getString(context, "global_lib_warm_prompt_hint"), retry);
            }

            @Override
            public void onVerifySuccess(String ticket, String randStr) {
                // The captcha ticket and random string go with the request. GuestLoginObserver
                // handles success itself and passes only errors to this ErrorCallback.
                NetApi.guestLogin(context, ticket, randStr, new GuestLoginObserver(context, new IGlobalSdkAPICallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GamePlatformApi.guestLoginByGame(context, false);
                            }
                        };
                        ErrorDialogUtil.showRetryDialog(context, errorCode, errorMsg, retry);
                    }
                }), false);
            }
        });
    }

    public static void loginByGame(final Context context, final String account, final String token, String typeStr, boolean isFirst) {
        if (!ParamCheckUtil.checkParams(context, "loginByGame", account, token, typeStr, isFirst)
        ) {
            return;
        }
        if (isFirst) {
            RecordManager.getEventRecorder().recordTokenLogin();
        }
        // The client type string is converted once, and the same server type goes to both the
        // request and the observer.
        int type = ConvertUtil.clientToServer(typeStr);
        SdkSessionManager.getInstance().setLoginMethod("token");
        NetApi.tokenLogin(context, token, account, type, new TokenLoginObserver(context,type, new IGlobalSdkAPICallback.ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // login fail
                if(SdkSessionManager.getInstance().getLoginCallback() != null) {
                    // onLoginFail receives the login method currently held by the session. That is
                    // "token" unless another login call has changed it before this error arrives.
                    SdkSessionManager.getInstance().getLoginCallback().onLoginFail(errorCode, errorMsg, SdkSessionManager.getInstance().getLoginMethod());
                }
                // The account is removed from the local account store when the server refused the
                // login; without an answer it stays for the next try.
                if (errorCode != BaseObserver.NETWORK_ERROR) {
                    AccountDbHelper.getInstance().deleteAccount(account);
                }
            }
        }), false);
    }

    /**
     * The arguments are kept in one NewGuestCaptchaCallback so that the retry dialogs after a
     * captcha or server failure can rerun this method with the same context, tokens and callback.
     */
    public static void newGuestLoginByGame(Context context, final String deviceToken, String thirdType, boolean isFirst, final IGlobalSdkAPICallback.INewGuestLoginCallback callback) {
        if (!ParamCheckUtil.checkParams(context, "newGuestLoginByGame", deviceToken, thirdType, isFirst)
        ) {
            return;
        }
        if (isFirst) {
            RecordManager.getEventRecorder().recordNewGuestLogin();
        }
        // As in guestLoginByGame, the context must be an Activity for this cast.
        RecaptchaManager.verifyWithRecaptcha((Activity) context, false, new NewGuestCaptchaCallback(context, thirdType, deviceToken, callback));
    }

    /**
     * 手机号登录
     */
    public static void loginByMobilePhone(Context context) {
        if (!ParamCheckUtil.checkContext(context, "loginByMobilePhone")) {
            return;
        }
        // The method is set before the phone screen opens, so session callbacks fired from that
        // flow report "phone".
        SdkSessionManager.getInstance().setLoginMethod("phone");
        LoginLauncher.startPhoneLogin(context, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                Logger2.debug("---GamePlatform---loginByMobilePhone onCancel");
                if(SdkSessionManager.getInstance().getLoginCallback() != null) {
                    SdkSessionManager.getInstance().getLoginCallback().onLoginCancel();
                }
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                Logger2.debug("---GamePlatform---loginByMobilePhone onSuccess");
                //判断是否删除账号
                if (loginBean.getClientDeleted() == 1) {
                    LoginResultHandler.onAccountDeleted(context, loginBean);
                } else if (!TextUtils.isEmpty(loginBean.getUserPrivacyContent())) { //隐私协议
                    LoginResultHandler.showPrivacy(context, loginBean);
                } else {
                    LoginResultHandler.handleLoginSuccess(context, loginBean);
                }

            }
        });

    }

    /**
     * 手动绑定手机号
     */
    public static void bindMobilePhone(final Context context, final IGlobalSdkAPICallback.IThirdBindCallback cb) {
        if (!ParamCheckUtil.checkContext(context, "bindMobilePhone")) {
            return;
        }
        AuthPlatform.bindPhone(context, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                Logger2.debug("---GamePlatform---bindMobilePhone onCancel");
                // Cancelling the phone screen reaches the caller as a bind failure with code 101
                // and message "third_auth_cancel".
                cb.onBindFail(101, "third_auth_cancel");
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                Logger2.debug("---GamePlatform---bindMobilePhone onSuccess");
                // The session must be saved first, because the callback below reads the uid and
                // token back from the session UserInfo rather than from loginBean.
                SdkSessionManager.getInstance().saveLoginInfo(loginBean);
                AccountDbHelper.getInstance().saveAccount(loginBean);
                cb.onBindSuccess(SdkSessionManager.getInstance().getUserInfo().getUid(),
                        SdkSessionManager.getInstance().getUserInfo().getToken()
                );
            }
        });

    }

    public static void thirdLoginByGame(Context context, String thirdType, boolean useLast) {
        if (FunctionSwitch.isDisabled("thirdLoginByGame")) {
            return;
        }
        if (!ParamCheckUtil.checkParams(context, "thirdLoginByGame", thirdType, useLast)
        ) {
            return;
        }
        RecordManager.getEventRecorder().recordThirdLogin();

        int serverType = ConvertUtil.clientToServer(thirdType);
        SdkSessionManager.getInstance().setLoginMethod("third");
        // A fresh authorization through AuthPlatform runs when useLast is true, when no ThirdInfo
        // is cached, or when the cached type differs from thirdType. Only useLast false with a
        // cached ThirdInfo of the same type sends the cached data straight to the server.
        if (useLast || SdkSessionManager.getInstance().getThirdInfo() == null
                || !SdkSessionManager.getInstance().getThirdInfo().getThirdType().equals(thirdType)
        ) {
            AuthPlatform.thirdLogin(context, serverType);
        } else { //避免重授权
            ThirdInfo thirdInfo = SdkSessionManager.getInstance().getThirdInfo();
            // On this branch the cached type equals thirdType, so both clientToServer conversions
            // give the same server type.
            NetApi.thirdLogin(context, ConvertUtil.clientToServer(thirdInfo.
                    getThirdType()), thirdInfo, new ThirdLoginObserver(context,
                    ConvertUtil.clientToServer(thirdType)));
        }
    }

    public static void bindThirdByGame(Context context, String uid, String deviceToken, String thirdType, boolean canLastInfoAuth, IGlobalSdkAPICallback.IThirdBindCallback callback) {
        if (FunctionSwitch.isDisabled("bindThirdByGame")) {
            return;
        }
        if (!ParamCheckUtil.checkParams(context, "bindThirdByGame", uid, deviceToken, thirdType, canLastInfoAuth)
        ) {
            return;
        }
        RecordManager.getEventRecorder().recordBindThird();
        int serverType = ConvertUtil.clientToServer(thirdType);
        // The branching follows thirdLoginByGame. A true canLastInfoAuth, a missing cache or a
        // different cached type authorizes again; otherwise the cached ThirdInfo is sent with
        // deviceToken and uid.
        if (canLastInfoAuth || SdkSessionManager.getInstance().getThirdInfo() == null
                || !SdkSessionManager.getInstance().getThirdInfo().getThirdType().equals(thirdType)) {
            AuthPlatform.bindThird(context, serverType, deviceToken, uid, callback);
        } else { //避免重授权
            ThirdInfo thirdInfo = SdkSessionManager.getInstance().getThirdInfo();
            NetApi.bindThird(context, deviceToken, uid, ConvertUtil.clientToServer(thirdInfo.getThirdType()), thirdInfo, new ThirdBindObserver(context, callback));
        }
    }

    public static void unBindThirdByGame(final Context context, String deviceToken, String uid, String thirdType, IGlobalSdkAPICallback.IThirdUnBindCallback callback) {
        if (FunctionSwitch.isDisabled("unBindThirdByGame")) {
            return;
        }
        if (!ParamCheckUtil.checkParams(context, "unBindThirdByGame", deviceToken, uid, thirdType)
        ) {
            return;
        }
        // Unbinding needs a second gate: after the argument check, ParamCheckUtil.checkState must
        // also pass, or the method returns without calling the callback.
        if (!ParamCheckUtil.checkState(context)) {
            return;
        }
        RecordManager.getEventRecorder().recordUnbindThird(deviceToken, DeviceUtil.getDeviceId(context), thirdType);
        int serverType = ConvertUtil.clientToServer(thirdType);

        // The server answers with a LoginBean. On success it replaces the session and stored
        // account before the caller receives the new uid and token.
        NetApi.unbindThird(context, serverType, uid, deviceToken, new BaseObserver<LoginBean>(context) {
            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                Logger2.error("---GameObserver---unBindThirdByGame thirdUnbind errorMsg : " + errorMsg);

                callback.onUnBindFail(errorCode, errorMsg);
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                Logger2.debug("---GameObserver---unBindThirdByGame thirdUnbind onSuccess : " + loginBean.toString());

                SdkSessionManager.getInstance().saveLoginInfo(loginBean);
                AccountDbHelper.getInstance().saveAccount(loginBean);
                callback.onUnBindSuccess(loginBean.getUid(), loginBean.getToken());
            }
        });
    }

    /**
     * 删除Guest类型用户以返回未绑定第三方
     */
    public static void deleteGuestToUnBind(final Context context, String token, String uid, IGlobalSdkAPICallback.ICommonCallBack<Object> iCallback) {
        if (FunctionSwitch.isDisabled("deleteGuestToUnBind")) {
            return;
        }
        if (!ParamCheckUtil.checkParams(context, "deleteGuestToUnBind", token, uid)
        ) {
            return;
        }
        // As with unbinding, a failed checkState returns without any callback.
        if (!ParamCheckUtil.checkState(context)) {
            return;
        }
        RecordManager.getEventRecorder().recordDeleteGuest(token, DeviceUtil.getDeviceId(context));
        NetApi.deleteGuest(context, token, uid, new BaseObserver<Object>(context) {
            @Override
            protected String setTag() {
                return context.toString();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                Logger2.error("---GameObserver---deleteGuestToUnBind deleteGuest onError : " + errorMsg);

                iCallback.onFail(errorCode, errorMsg);
            }

            @Override
            protected void onSuccess(Object data) {
                Logger2.debug("---GameObserver---deleteGuestToUnBind deleteGuest success : " + data.toString());

                //如果主动注销的guest用户，需要清空本地缓存数据
                UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();

                // Local data is cleared only when the current session user has type "0". Other
                // users keep their session and stored account even though the server call
                // succeeded.
                if ((String.valueOf(0)).equals(userInfo.getType())) {
                    Logger2.debug("---GameObserver---deleteGuestToUnBind logout cause guest delete itself");
                    AccountDbHelper.getInstance().deleteAccount(userInfo.getUid());
                    SdkSessionManager.getInstance().clearUserInfo();
                }
                // The caller is told of success in both cases, after any local cleanup has
                // finished.
                iCallback.onSuccess(data);
            }
        });
    }

    public static void checkThirdUserByGame(Context context, String thirdType, boolean canLastInfoAuth, IGlobalSdkAPICallback.ICheckThirdUserCallback callback) {
        if (FunctionSwitch.isDisabled("checkThirdUserByGame")) {
            return;
        }
        if (!ParamCheckUtil.checkParams(context, "checkThirdUserByGame", thirdType, canLastInfoAuth)
        ) {
            return;
        }
        RecordManager.getEventRecorder().recordCheckThirdUser();

        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        // Without a logged-in user the method returns silently. The callback is never called and
        // only a debug log is written.
        if (userInfo == null) {
            Logger2.debug("---GamePlatform---checkThirdUserByGame must call after login");
            return;
        }

        int serverType = ConvertUtil.clientToServer(thirdType);

        if (canLastInfoAuth || SdkSessionManager.getInstance().getThirdInfo() == null
                || !SdkSessionManager.getInstance().getThirdInfo().getThirdType().equals(thirdType)) {
            AuthPlatform.checkThirdUser(context, serverType, callback);
        } else { //避免重授权
            ThirdInfo thirdInfo = SdkSessionManager.getInstance().getThirdInfo();
            // The request uses the token of the current session user, together with the cached
            // ThirdInfo.
            NetApi.checkThirdUser(context, ConvertUtil.clientToServer(thirdInfo.getThirdType()), 
                    SdkSessionManager.getInstance().getUserInfo().getToken(), thirdInfo, new CheckThirdUserObserver(context, callback));
        }
    }

    public static void openPPTipsByGame(Context context, final IGlobalSdkAPICallback.IPrivacyCallback callback) {
        if (FunctionSwitch.isDisabled("openPPTipsByGame")) {
            return;
        }
        if (!ParamCheckUtil.checkContext(context, "openPPTipsByGame")) {
            return;
        }
        RecordManager.getEventRecorder().recordOpenPrivacyTips();
        // The game callback is called only when the user agrees. No other outcome of the
        // legal-terms screen is passed on.
        PlatformHelper.showLegalTerms(context, new FragmentLegalTerms.LegalTermsCallback() {
            @Override
            public void onAgreed() {
                callback.onAgree();
            }
        });
    }

    public static void deleteAccountByGame(Context context, IGlobalSdkAPICallback.IDelAccountCallback callback) {
        if (!ParamCheckUtil.checkContext(context, "deleteAccountByGame")) {
            return;
        }
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        // Without a logged-in user the method returns without calling the callback.
        if ((userInfo == null)) {
            Logger2.error("---GamePlatform---deleteAccountByGame must call after login");
            return;
        }
        NetApi.deleteAccount(context, userInfo.getUid(), userInfo.getToken(), DeviceUtil.getDeviceId(context),
                new DeleteAccountObserver(context, callback));
    }

    public static void createShareCode(final Context context, final String token, final String uid, IGlobalSdkAPICallback.IGenerateShareCodeCallback callback) {
        if (!ParamCheckUtil.checkParams(context, "createShareCode", token, uid)) {
            return;
        }
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        if ((userInfo == null)) {
            Logger2.error("---GamePlatform---generateShareCode must call after login");
            return;
        }
        // Two identity pairs are sent: the session user's uid and token first, then the token and
        // uid passed in by the caller.
        NetApi.createShareCode(context, userInfo.getUid(), userInfo.getToken(),
                token, uid, new BaseObserver<ShareCode>(context) {
                    @Override
                    protected String setTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // A failure is recorded with an empty code and image URL before the caller
                        // is told.
                        RecordManager.getEventRecorder().recordCreateShareCode("", "");
                        callback.onFail(errorCode, errorMsg);
                    }

                    @Override
                    protected void onSuccess(ShareCode data) {
                        // A success with no body counts as failure with code -1. Unlike
                        // getShareCode, this path records no event.
                        if (data != null) {
                            RecordManager.getEventRecorder().recordCreateShareCode(data.getShareCode(), data.getImageUrl());
                            callback.onSuccess(data);
                        } else {
                            callback.onFail(-1, "network error");
                        }
                    }
                });
    }

    public static void getShareCode(final Context context, final IGlobalSdkAPICallback.IGetShareCodeCallback callback) {
        if (!ParamCheckUtil.checkContext(context, "getShareCode")) {
            return;
        }
        // The UserInfo is final so the observer can record its uid on every outcome, even if the
        // session user changes before the reply arrives.
        final UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        if ((userInfo == null)) {
            Logger2.error("---GamePlatform---generateShareCode must call after login");
            return;
        }
        NetApi.getShareCode(context, userInfo.getUid(), userInfo.getToken(),
                new BaseObserver<ShareCode>(context) {
                    @Override
                    protected String setTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        RecordManager.getEventRecorder().recordGetShareCode(userInfo.getUid(), "", "");
                        callback.onFail(errorCode, errorMsg);
                    }

                    @Override
                    protected void onSuccess(ShareCode data) {
                        if (data != null) {
                            RecordManager.getEventRecorder().recordGetShareCode(userInfo.getUid(), data.getShareCode(), data.getImageUrl());
                            callback.onSuccess(data);
                        } else {
                            // A success with no body is recorded with empty values, like a
                            // failure, and reported as code -1.
                            RecordManager.getEventRecorder().recordGetShareCode(userInfo.getUid(), "", "");
                            callback.onFail(-1, "network error");
                        }

                    }
                });
    }

    public static void loginByShareCode(Context context, String shareCode) {
        if (!ParamCheckUtil.checkParams(context, "loginByShareCode", shareCode)) {
            return;
        }
        RecordManager.getEventRecorder().recordShareCodeLogin();
        SdkSessionManager.getInstance().setLoginMethod("share");
        NetApi.loginByShareCode(context, shareCode, new ShareCodeLoginObserver(context));
    }

    public static void scanQRCode(final Context context, final IGlobalSdkAPICallback.IQrScanResultCallback callback) {
        if (!ParamCheckUtil.checkContext(context, "scanQRCode")) {
            return;
        }
        // The map links each permission to its localized reason. A LinkedHashMap keeps insertion
        // order, although only the camera is requested here.
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        String languageCode = LanguageUtil.getLanguage(context);
        Context languageContext = LanguageUtil.createLanguageContext(context, languageCode);
        permissions.put(Manifest.permission.CAMERA, ResourceUtil.getString(languageContext, "global_lib_scan_camera"));
        // The three texts, looked up under the keys shown for the first request, the retry and the
        // denial, go to PermissionHelper with the permission map.
        String[] descriptions = new String[3];
        descriptions[0] = ResourceUtil.getString(languageContext, "global_lib_scan_permission");
        descriptions[1] = ResourceUtil.getString(languageContext, "global_lib_scan_permission_retry");
        descriptions[2] = ResourceUtil.getString(languageContext, "global_lib_scan_permission_denied");

        PermissionHelper.requestPermissions((Activity) context, true, descriptions, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> deniedAndNotRetry) {
                // Only the camera is requested, so a non-empty granted list means the camera was
                // granted. Any other result reaches the caller as failure 501.
                if (granted.size() > 0) { //通过 扫码
                    // The callback is stored on SdkSessionManager before the scan screen starts. It is
                    // not passed in the Intent.
                    SdkSessionManager.getInstance().setQrScanCallback(callback);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("activity_phone_transparent_key", true);
                    Intent intent = ActivityPhone.getIntent(context, FragmentQrScan.class, bundle);
                    context.startActivity(intent);
                } else {
                    callback.onFail(501, "No camera permission");
                }
            }
        });
    }

    public static void invalidateShareCode(final Context context, final IGlobalSdkAPICallback.IDisableShareCodeCallback callback) {
        if (!ParamCheckUtil.checkContext(context, "invalidateShareCode")) {
            return;
        }
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        if ((userInfo == null)) {
            Logger2.error("---GamePlatform---generateShareCode must call after login");
            return;
        }
        NetApi.invalidateShareCode(context, userInfo.getUid(), userInfo.getToken(),
                new BaseObserver<Object>(context) {
                    @Override
                    protected String setTag() {
                        return context.toString();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Here the caller is told before the event is recorded, on both success
                        // and failure.
                        callback.onFail(errorCode, errorMsg);
                        RecordManager.getEventRecorder().recordInvalidateShareCode("failed");
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        callback.onSuccess();
                        RecordManager.getEventRecorder().recordInvalidateShareCode("success");
                    }
                });
    }

    /**
     * 检查用户的激活码活动状态, 通过回调返回 kg
     */
    public static void activeNoUICheckUser(final Context context, final String code, final IGlobalSdkAPICallback.ICommonCallBack<Integer>
            callback) {
        if (!ParamCheckUtil.checkParams(context, "activeNoUICheckUser", code)
        ) {
            return;
        }
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        if (userInfo == null) {
            Logger2.error("---GamePlatform---activeNoUICheckUser must call after login");
            return;
        }

        NetApi.checkActivateUser(context, userInfo.getUid(), userInfo.getToken(), code, false,
                new BaseObserver<ActivateCodeKg>(context) {
                    @Override
                    protected void onSuccess(ActivateCodeKg data) {
                        Logger2.debug("---GameObserver---activeNoUICheckUser onSuccess result=" + data.toString());
                        // A missing callback is only logged as a warning. The result is dropped.
                        if (callback != null) {
                            // Worked cases: kg 1 with openType 2 gives 2, kg 1 with openType 1
                            // gives 1, and kg 0 gives 0 whatever openType is.
                            if (data.getKg() == 1 && data.getOpenType() == 2) { //kg 为 1 且 openType 为 2 时返回 2
                                callback.onSuccess(2);
                            } else {
                                callback.onSuccess(data.getKg());
                            }
                        } else {
                            Logger2.warn("---GameObserver---activeNoUICheckUser onSuccess no callback");
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // On a network error the server message is replaced with the localized
                        // timeout text, looked up through the observer's mContext.
                        if (errorCode == BaseObserver.NETWORK_ERROR) {
                            errorMsg = ResourceUtil.getString(mContext, "global_cdk_timeout");
                        }
                        Logger2.debug("---GameObserver---activeNoUICheckUser onError code=" + errorCode + " errorMsg=" + errorMsg);
                        if (callback != null) {
                            callback.onFail(errorCode, errorMsg);
                        } else {
                            Logger2.warn("---GameObserver---activeNoUICheckUser onError no callback");
                        }
                    }

                    @Override
                    protected String setTag() {
                        return mContext.toString();
                    }
                });
    }


    /**
     * 激活码激活
     */
    public static void activeNoUIUserActivate(final Activity activity, final String code,
                                         final IGlobalSdkAPICallback.IActivateCodeCallback activateCallback) {
        if (!ParamCheckUtil.checkParams(activity, "activeNoUIUserActivate", code)) {
            return;
        }
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        if (userInfo == null) {
            Logger2.error("---GamePlatform---activeNoUIUserActivate must call after login");
            return;
        }
        // The uid is captured before the request, so the records below use the user who started
        // the activation even if the session changes meanwhile.
        final String uid = userInfo.getUid();
        NetApi.activateCode(activity, uid, userInfo.getToken(), code, false,
                new BaseObserver<ActivateCodeResultBean>(activity) {
                    @Override
                    protected void onSuccess(ActivateCodeResultBean data) {
                        Logger2.debug("---GameObserver---activeNoUIUserActivate onSuccess data=" + data.toString());
                        // The successful code is recorded for this uid before the caller's
                        // finish() runs.
                        CdkRecordManager.getInstance().recordSuccess(mContext, uid, code);
                        if (activateCallback != null) {
                            activateCallback.finish();
                        } else {
                            Logger2.warn("---GameObserver---activeNoUIUserActivate onSuccess no callback");
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Network errors get the timeout text and are not recorded as activation
                        // failures. Any other error is recorded with the server's own message.
                        if (errorCode == BaseObserver.NETWORK_ERROR) {
                            errorMsg = ResourceUtil.getString(mContext, "global_cdk_timeout");
                        } else {
                            CdkRecordManager.getInstance().recordFailure(mContext, uid, code, errorMsg);
                        }
                        Logger2.debug("---GameObserver---activeNoUIUserActivate onError code=" + errorCode + " errorMsg=" + errorMsg);
                        if (activateCallback != null) {
                            activateCallback.onFail(errorCode, errorMsg);
                        } else {
                            Logger2.warn("---GameObserver---activeNoUIUserActivate onError no callback");
                        }
                    }

                    @Override
                    protected String setTag() {
                        return mContext.toString();
                    }
                });
    }
}
