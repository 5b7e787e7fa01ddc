/*
 * Shows a prompt whose message comes from the string key global_lib_token_error, and lets the user
 * either cancel back to FragmentLoginToken or log in again with the login type passed under
 * LOGIN_TYPE. onInitData reads that type, and onInitView fills the texts and wires both buttons.
 * The confirm button branches into one of three paths: guest login after reCAPTCHA, phone or email
 * login through LoginLauncher with LoginResultListener, or third-party authorization followed by
 * NetApi.thirdLogin. Each path that succeeds calls LoginResultHandler.handleLoginSuccess before it
 * closes or leaves this screen. The guest and third-party failures switch to FragmentLoginToken
 * and record the failure with LoginRecordManager.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.LoginLauncher;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.core.utils.DialogUtil;
import com.wellevia.global.login.ThirdLoginListener;
import com.wellevia.global.login.ThirdLoginManager;
import com.wellevia.global.login.ThirdLoginResult;

public class FragmentTokenErrorUI extends BaseLanguageFragment {

    private static final String TAG = "---FragmentTokenErrorUI---";

    public static final String LOGIN_TYPE = "login_type";

    /**
     * Decides which login path the confirm button takes. It stays 0 when there are no arguments,
     * and Bundle.getInt also gives 0 for a missing key, so both cases fall into the guest path.
     */
    private int mServerLoginType;

    @ViewMapping(str_ID = "global_token_error_title", type = "id")
    TextView mGlobalTitle;

    @ViewMapping(str_ID = "global_token_error_msg", type = "id")
    TextView mTvTokenErrorMsg;

    @ViewMapping(str_ID = "global_token_error_cancel", type = "id")
    TextView mGlobalTokenErrorCancel;

    @ViewMapping(str_ID = "global_token_error_ensure", type = "id")
    TextView mGlobalTokenErrorEnsure;

    @Override
    protected String getLayoutId() {
        return "global_fragment_token_error";
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            mServerLoginType = getArguments().getInt(LOGIN_TYPE);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // setViews dereferences the four mapped TextViews, so it must run only after they have
        // been set.
        setViews();
    }

    private void setViews() {
        staticResUpdate(mGlobalTitle, "global_lib_dialog_important_title");
        mGlobalTokenErrorEnsure.setText(ResourceUtil.getString(mActivity, "global_lib_login"));
        mGlobalTokenErrorCancel.setText(ResourceUtil.getString(mActivity, "global_lib_create_cancel"));
        mTvTokenErrorMsg.setText(ResourceUtil.getString(mActivity, "global_lib_token_error"));
        mGlobalTokenErrorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling replaces this screen with FragmentLoginToken and shows a cancel
                // toast; it records no login failure.
                switchFragment(FragmentLoginToken.class, null, SWITCH_REPLACE);
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_login_cancel"));
            }
        });
        mGlobalTokenErrorEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0: guest, 7: phone, 8: email, anything else: third-party account
                if (mServerLoginType == 0) {
                    guestLogin();
                } else if (mServerLoginType == 7) {
                    phoneLogin();
                } else if (mServerLoginType == 8) {
                    emailLogin();
                } else {
                    thirdAuth();
                }
            }
        });
    }

    private void thirdAuth() {
        // The raw server type is converted only for ThirdLoginManager; the unconverted value is
        // what goes on to NetApi.thirdLogin and into the record names.
        ThirdLoginManager.getInstance().login(mActivity, ConvertUtil.toThirdLoginType(mServerLoginType), new ThirdLoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginResult result) {
                // The authorization result is converted to ThirdInfo and sent to the server
                // together with the original server login type.
                thirdLogin(mServerLoginType, ConvertUtil.toThirdInfo(result));
            }

            @Override
            public void onLoginFail(Throwable e) {
                Logger2.error(TAG + "三方登录失败");
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_authority_fail"));
                switchFragment(FragmentLoginToken.class, null, SWITCH_REPLACE);
                // The record reason has the form code plus message, here fixed text followed by
                // the exception message, matching the "code:msg" form the server failures use.
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(mServerLoginType), "user", "102:third_auth_fail : " +e.getMessage());
            }

            @Override
            public void onLoginCancel() {
                Logger2.error(TAG + "三方登录取消");
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_login_cancel"));
                switchFragment(FragmentLoginToken.class, null, SWITCH_REPLACE);
                // A cancelled authorization is recorded as a failure with a fixed code, the same
                // way an outright failure is, and it also returns to FragmentLoginToken.
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(mServerLoginType), "user", "101:101");
            }
        });
    }

    private void thirdLogin(final int serverLoginType, final ThirdInfo thirdInfo) {
        NetApi.thirdLogin(mActivity, serverLoginType, thirdInfo, new BaseObserver<LoginBean>(mActivity) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                LoginResultHandler.handleLoginSuccess(mActivity, loginBean);
                // The success record takes its type name from the login type the server returned
                // in loginBean, while the failure record below uses the serverLoginType that was
                // requested.
                LoginRecordManager.getInstance().recordLoginSuccess(ConvertUtil.getLoginTypeName(loginBean.getLoginType()), loginBean.getUid(),
                        "user");
                finishSelf();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                Logger2.error(TAG + "thirdLogin fail: code:" + errorCode + "  errorMsg:" + errorMsg);
                // Only NETWORK_ERROR shows a toast; every other error code returns to
                // FragmentLoginToken without a message to the user, although it is still logged
                // and recorded.
                if (errorCode == NETWORK_ERROR) {
                    ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
                switchFragment(FragmentLoginToken.class, null, SWITCH_REPLACE);
                LoginRecordManager.getInstance().recordLoginFail(ConvertUtil.getLoginTypeName(serverLoginType),
                        "user", errorCode + ":" + errorMsg);
            }

            @Override
            protected String setTag() {
                return FragmentTokenErrorUI.this.toString();
            }
        });
    }

    private void guestLogin() {
        // Guest login must pass reCAPTCHA first. The token and site key it returns are forwarded
        // to guestLogin.
        RecaptchaManager.verifyWithRecaptcha(mActivity, true, new RecaptchaManager.RecaptchaListener() {
            @Override
            public void onVerifySuccess(String token, String siteKey) {
                // The token and site key from the reCAPTCHA step are only valid for this call, so
                // the request is made inside the success callback rather than afterwards.
                NetApi.guestLogin(mActivity, token, siteKey, new BaseObserver<LoginBean>(mActivity) {
                    @Override
                    protected void onSuccess(LoginBean loginBean) {
                        LoginResultHandler.handleLoginSuccess(mActivity, loginBean);
                        // Guest results are recorded under the fixed name "Guest" instead of a
                        // name converted from the login type.
                        LoginRecordManager.getInstance().recordLoginSuccess("Guest", loginBean.getUid(), "user");
                        finishSelf();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        Logger2.error(TAG + "thirdLogin fail: code:" + errorCode + "  errorMsg:" + errorMsg);
                        if (errorCode == NETWORK_ERROR) {
                            ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
                        }
                        switchFragment(FragmentLoginToken.class, null, SWITCH_REPLACE);
                        LoginRecordManager.getInstance().recordLoginFail("Guest", "user",
                                errorCode + ":" + errorMsg);
                    }

                    @Override
                    protected String setTag() {
                        return FragmentTokenErrorUI.this.toString();
                    }
                }, true);
            }

            @Override
            public void onVerifyFailure(String code, String errorMsg) {
                // A reCAPTCHA failure only logs and shows a toast. It neither switches screens nor
                // records a failure, so the user stays here and can press confirm again.
                Logger2.warn(TAG + "guestLogin verifyWithRecaptcha fail: code:" + code + "  errorMsg:" + errorMsg);
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint"));
            }
        });
    }

    private void phoneLogin() {
        // Phone and email share LoginResultListener; its onCancel is empty, so cancelling either
        // flow leaves this screen showing.
        LoginLauncher.startPhoneLogin(mActivity, new LoginResultListener());
    }

    private void emailLogin() {
        LoginLauncher.startEmailLogin(mActivity, new LoginResultListener());
    }

    /**
     * Left empty, so texts already set in setViews are not refreshed when the language changes.
     */
    @Override
    protected void refreshViewForLanguageChanged(final Context newContext) {

    }

    /**
     * Back presses are ignored, which leaves the two buttons as the only ways off this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Implements FragmentPhone.PhoneResultListener but serves the email flow as well.
     */
    class LoginResultListener implements FragmentPhone.PhoneResultListener {

        @Override
        public void onSuccess(LoginBean loginBean) {
            // The phone screen has recorded the login. Success is handled before this check, so a
            // deleted account still counts as a success.
            LoginResultHandler.handleLoginSuccess(mActivity, loginBean);
            // A clientDeleted value of 1 opens FragmentAccountRecovery with the recovery hint,
            // uid, token and a from-UI flag instead of closing this screen.
            if (loginBean.getClientDeleted() == 1) {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
                dataBundle.putString("recovery_account_uid", loginBean.getUid());
                dataBundle.putString("recovery_account_token", loginBean.getToken());
                dataBundle.putBoolean("recovery_account_from_ui", true);
                switchFragment(FragmentAccountRecovery.class, dataBundle);
            } else {
                // If needSetPassword is 1, closing waits for the user to click the set-password
                // dialog; any other value closes at once.
                if (loginBean.getNeedSetPassword() == 1) {
                    DialogUtil.showSetPasswordDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishSelf();
                        }
                    });
                } else {
                    finishSelf();
                }
            }
        }

        @Override
        public void onCancel() {

        }
    }
}
