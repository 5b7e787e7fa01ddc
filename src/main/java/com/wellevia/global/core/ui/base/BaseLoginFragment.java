/*
 * Shared login flows for login-screen fragments: guest, email, phone, migration code, share code,
 * token and third-party accounts. Each method starts one flow, either a launcher screen, a
 * recaptcha check or a network call. On success it hands the LoginBean and a login type to
 * LoginResultHandler.handleLoginSuccess, and most outcomes are recorded with LoginRecordManager.
 * Third-party login runs in two steps: thirdAuth gets authorization from the provider and saves
 * it, then thirdLogin sends the session's ThirdInfo to the server. Network observers are tagged
 * with the starting fragment's toString.
 */
package com.wellevia.global.core.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.exception.AppUninstallException;
import com.wellevia.global.base.exception.NativeLoginException;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.LoginLauncher;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.ui.ActivityMigrationCodeLogin;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.FragmentTokenErrorUI;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.login.ThirdLoginListener;
import com.wellevia.global.login.ThirdLoginManager;
import com.wellevia.global.login.ThirdLoginResult;

public abstract class BaseLoginFragment extends BaseLanguageFragment {


    public static final String TAG = "-----" + BaseLoginFragment.class.getSimpleName() + "-----";

    /**
     * 第三方登录
     */
    private void thirdLogin(final Activity activity, final BaseLoginFragment createFragment, final int loginType, ThirdInfo thirdInfo) {
        // Server login with the provider data gathered by thirdAuth. The success record takes its
        // login type from the server response, while the failure record uses the requested
        // loginType.
        NetApi.thirdLogin(activity, loginType, thirdInfo, new BaseObserver<LoginBean>(activity) {
            @Override
            protected String setTag() {
                return createFragment.toString();
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                LoginResultHandler.handleLoginSuccess(activity, createFragment, loginBean, loginBean.getLoginType());
                LoginRecordManager.getInstance().recordLoginSuccess(ConvertUtil.getLoginTypeName(loginBean.getLoginType()), loginBean.getUid(), "user");
            }

            @Override
            protected void onError(int code, String msg) {
                Logger2.error("---UIObserver---   thirdLogin fail: code:" + code + "  errorMsg:" + msg);
                // Only network errors show a toast; other codes are just logged and recorded.
                if (code == NETWORK_ERROR) {
                    ToastUtil.show(ResourceUtil.getString(activity, "global_lib_warm_prompt_hint"));
                }
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(loginType), "user", code + ":" + msg);
            }
        });
    }

    /**
     * @desc 邮箱登录
     */
    public void emailLogin(final Activity activity, final BaseLoginFragment createFragment) {
        // Opens the email login screen and passes login type 8 on success, the same value
        // BasePhoneLoginOrBindFragment uses for email mode. A cancel is only logged and is not
        // recorded as a failure.
        LoginLauncher.startEmailLogin(activity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                Logger2.error(TAG + "emailLogin onCancel");
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                Logger2.debug(TAG + "emailLogin onSuccess : ");
                LoginResultHandler.handleLoginSuccess(activity, createFragment, loginBean, 8);
            }
        });
    }

    /**
     * @desc 游客登录
     */
    public void guestLogin(final Activity activity, final BaseFragment createFragment) {
        // Guest login needs a passed recaptcha check first; the verify and key values it returns
        // are sent with the guest login request.
        RecaptchaManager.verifyWithRecaptcha(activity, true, new RecaptchaManager.RecaptchaListener() {
            @Override
            public void onVerifySuccess(String rVerify, String rKey) {
                NetApi.guestLogin(activity, rVerify, rKey, new BaseObserver<LoginBean>(activity) {
                    @Override
                    protected String setTag() {
                        return createFragment.toString();
                    }

                    @Override
                    protected void onSuccess(final LoginBean loginBean) {
                        // The result handler gets type 0 here, while the success record uses the
                        // type carried in the response.
                        LoginResultHandler.handleLoginSuccess(activity, createFragment, loginBean, 0);
                        LoginRecordManager.getInstance().recordLoginSuccess(ConvertUtil.getLoginTypeName(loginBean.getLoginType()), loginBean.getUid(), "user");
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Logger2.error("---UIObserver---   guestLogin fail: code:" + code + "  errorMsg:" + msg);
                        if (code == NETWORK_ERROR) {
                            ToastUtil.show(ResourceUtil.getString(activity, "global_lib_warm_prompt_hint"));
                        }
                        LoginRecordManager.getInstance().recordLoginFail("Guest", "user", code + ":" + msg);
                    }
                }, true);
            }

            @Override
            public void onVerifyFailure(String code, String errorMsg) {
                Logger2.warn(BaseLoginFragment.TAG + "guestLogin verifyWithRecaptcha fail: code:" + code + "  errorMsg:" + errorMsg);
                // A failed recaptcha shows the generic hint toast and is not recorded as a login
                // failure.
                ToastUtil.show(ResourceUtil.getString(activity, "global_lib_warm_prompt_hint"));
            }
        });
    }

    /**
     * @desc 迁移码登录
     */
    public void migrationCodeLogin(final Activity activity, final BaseLoginFragment createFragment) {
        // Opens the migration code screen and passes TYPE_MIGRATION_CODE to the result handler on
        // success. This method writes failures to the record but writes no success record.
        LoginLauncher.startMigrationCodeLogin(activity, true, new ActivityMigrationCodeLogin.MCodeLoginListener() {

            @Override
            public void onSuccess(LoginBean bean) {
                LoginResultHandler.handleLoginSuccess(activity, createFragment, bean, ActivityMigrationCodeLogin.TYPE_MIGRATION_CODE);
            }

            @Override
            public void onFail(int result, String msg) {
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(ActivityMigrationCodeLogin.TYPE_MIGRATION_CODE), "user", result + " : " + msg);
            }

            @Override
            public void onCancel() {
                Logger2.debug(TAG + "migrationCode login onCancel.");
            }
        });
    }

    /**
     * @desc 手机号登录
     */
    public void phoneLogin(final Activity activity, final BaseLoginFragment createFragment) {
        // Same shape as emailLogin, but passes login type 7, the value used for phone mode.
        LoginLauncher.startPhoneLogin(activity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                Logger2.error(TAG + "phoneLogin onCancel");
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                Logger2.debug(TAG + "phoneLogin onSuccess : ");
                LoginResultHandler.handleLoginSuccess(activity, createFragment, loginBean, 7);
            }
        });
    }

    /**
     * @desc 分享码登录
     */
    public void shareCodeLogin(final Activity activity, final BaseLoginFragment createFragment) {
        // Works like migrationCodeLogin but uses TYPE_SHARE_CODE for both the result handler and
        // the failure record.
        LoginLauncher.startShareCodeLogin(activity, true, new ActivityMigrationCodeLogin.MCodeLoginListener() {

            @Override
            public void onSuccess(LoginBean bean) {
                LoginResultHandler.handleLoginSuccess(activity, createFragment, bean, ActivityMigrationCodeLogin.TYPE_SHARE_CODE);
            }

            @Override
            public void onFail(int result, String msg) {
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(ActivityMigrationCodeLogin.TYPE_SHARE_CODE), "user", result + " : " + msg);
            }

            @Override
            public void onCancel() {
                Logger2.debug(TAG + "shareCodeLogin login onCancel.");
            }
        });
    }

    /**
     * @desc 三方授权
     */
    public void thirdAuth(final Activity activity, final BaseLoginFragment curFragment, final int thirdLoginType) {
        // The int type is converted to the third-party library's login type, both for the provider
        // call and for saving the result. On success the result is saved first; ThirdInfo is then
        // read from SdkSessionManager and passed to thirdLogin.
        ThirdLoginManager.getInstance().login(activity, ConvertUtil.toThirdLoginType(thirdLoginType), new ThirdLoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginResult thirdLoginResult) {
                LoginLauncher.saveThirdLoginResult(ConvertUtil.toThirdLoginType(thirdLoginType), thirdLoginResult);
                ThirdInfo thirdInfo = SdkSessionManager.getInstance().getThirdInfo();
                thirdLogin(activity, curFragment, thirdLoginType, thirdInfo);
            }

            @Override
            public void onLoginFail(Throwable e) {
                Logger2.error(BaseLoginFragment.TAG + "third onLoginFail: " + e.getMessage());
                String msgResult;
                // The toast text depends on the kind of failure. An uninstalled-app failure uses
                // the provider tip only when that tip is non-empty; an AppUninstallException with
                // an empty tip falls through to the generic authority-fail text. A
                // NativeLoginException shows its own message.
                if (e instanceof AppUninstallException && !TextUtils.isEmpty(
                        ConvertUtil.getUninstalledAppTip(activity, thirdLoginType))) {
                    msgResult = ConvertUtil.getUninstalledAppTip(activity, thirdLoginType);
                } else if (e instanceof NativeLoginException) {
                    msgResult = e.getMessage();
                } else {
                    msgResult = ResourceUtil.getString(activity, "global_lib_authority_fail");
                }
                ToastUtil.show(msgResult);
                // Authorization failures are recorded with code 102 plus the exception message,
                // and cancellations with code 101.
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(thirdLoginType), "user", "102:third_auth_fail : " + e.getMessage());
            }

            @Override
            public void onLoginCancel() {
                Logger2.error(BaseLoginFragment.TAG + "third onLoginCancel");
                ToastUtil.show(ResourceUtil.getString(activity, "global_lib_login_cancel"));
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(thirdLoginType), "user", "101:third_auth_cancel");
            }
        });
    }

    /**
     * @desc token登录
     */
    public void tokenLogin(final Activity activity, final BaseFragment createFragment, final AccountInfo accountInfo) {
        // Logs in again with the saved account's token, uid and type. The request and its observer
        // use the fragment's mActivity, and both records carry the source "token" instead of
        // "user".
        NetApi.tokenLogin(mActivity, accountInfo.getToken(), accountInfo.getUid(), accountInfo.getType(), new BaseObserver<LoginBean>(mActivity) {
            @Override
            protected String setTag() {
                return createFragment.toString();
            }

            @Override
            protected void onSuccess(LoginBean response) {
                LoginResultHandler.handleLoginSuccess(BaseLoginFragment.this.mActivity, createFragment, response, response.getLoginType());
                LoginRecordManager.getInstance().recordLoginSuccess(ConvertUtil.getLoginTypeName(response.getLoginType()), response.getUid(), "token");
            }

            @Override
            protected void onError(int code, String msg) {
                Logger2.error("---UIObserver---   tokenLogin error: code:" + code + "errorMsg:" + msg);
                // Code 20001 swaps this fragment for the token-error screen and passes the
                // account's login type in the bundle. Every failure, 20001 included, is still
                // recorded below.
                if (code == 20001) {//token失效
                    Bundle bundle = new Bundle();
                    bundle.putInt(FragmentTokenErrorUI.LOGIN_TYPE, accountInfo.getType());
                    switchFragment(FragmentTokenErrorUI.class, bundle, SWITCH_REPLACE);
                } else if (code == NETWORK_ERROR) {
                    ToastUtil.show(ResourceUtil.getString(BaseLoginFragment.this.mActivity, "global_lib_warm_prompt_hint"));
                }
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(accountInfo.getType()), "token", code + ":" + msg);
            }
        }, true);

    }
}
