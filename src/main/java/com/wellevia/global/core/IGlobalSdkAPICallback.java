/*
 * Groups the result interfaces as nested members. Each pairs a success with a failure that carries
 * a code and message, or with cancel, close or privacy outcomes. Nested interfaces are implicitly
 * public and static, so a game implements IGlobalSdkAPICallback.ILoginCallback and the others
 * without implementing the outer type, which declares nothing itself.
 */
package com.wellevia.global.core;

import com.wellevia.global.core.bean.ShareCode;
import com.wellevia.global.core.db.AccountInfo;

import java.util.List;

/**
 * The callbacks a game hands to the SDK's calls.
 */
public interface IGlobalSdkAPICallback {

    interface ILoginCallback {
        void onLoginSuccess(String uid, String channel, String type);

        void onLoginCancel();

        void onLoginFail(int code, String msg, String traceId);

        void onDisagreePrivacy();
    }

    interface IGetActivityDetailCallback {
        void onFail(int code, String msg);

        /**
         * Besides failure, the activity page reports actions sent by its script and its own
         * closing.
         */
        void onJsAction(String action);

        void onWebClose();
    }

    interface ErrorCallback {
        void onError(int code, String msg);
    }

    interface IThirdBindCallback {
        void onBindSuccess(String uid, String token);

        void onBindFail(int code, String msg);
    }

    interface IThirdUnBindCallback {
        void onUnBindSuccess(String uid, String token);

        void onUnBindFail(int code, String msg);
    }

    /**
     * The generic form: onSuccess delivers whatever data type T the call names.
     */
    interface ICommonCallBack<T> {
        void onSuccess(T data);

        void onFail(int code, String msg);
    }

    /**
     * Generating and getting a share code both deliver a ShareCode: the code and the address of
     * its image.
     */
    interface IGenerateShareCodeCallback {
        void onSuccess(ShareCode shareCode);

        void onFail(int code, String msg);
    }

    interface IGetShareCodeCallback {
        void onSuccess(ShareCode shareCode);

        void onFail(int code, String msg);
    }

    interface IDisableShareCodeCallback {
        void onSuccess();

        void onFail(int code, String msg);
    }

    interface IActivateCodeCallback {
        void finish();

        void onFail(int code, String msg);
    }

    interface IPrivacyCallback {
        void onAgree();
    }

    interface IQrScanResultCallback {
        /**
         * result: the text of the scanned code.
         */
        void onSuccess(String result);

        void onFail(int code, String msg);
    }

    interface INewGuestLoginCallback {
        void onSuccess(String uid, String token);
    }

    /**
     * The accounts stored on the device, the latest first.
     */
    interface IGetDeviceTokenCallback {
        /**
         * Each AccountInfo carries a uid, its last token and its server login type.
         */
        void onSuccess(List<AccountInfo> accounts);
    }

    /**
     * bound: whether the third-party account is bound to any account.
     */
    interface ICheckThirdUserCallback {
        void onSuccess(boolean bound);

        void onFail(int code, String msg);
    }

    interface IDelAccountCallback {
        void onSuccess();

        void onFail(int code, String msg);
    }

    /**
     * Declares no methods.
     */
    interface IBindClose {
    }

    interface ILogoutCallback {
        void onLogout();
    }

    /**
     * paid: whether the order was paid.
     */
    interface IPayCallback {
        void onPayResult(String orderId, boolean paid);
    }
}
