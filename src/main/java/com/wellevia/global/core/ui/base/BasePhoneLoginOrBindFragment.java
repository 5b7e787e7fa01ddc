/*
 * Base for screens that either log in or bind an account by phone or email, as chosen by bundle
 * arguments from the previous screen. onInitData reads the mode and the target: a non-empty email
 * selects email mode (verifyType 8); otherwise a phone number and country code select phone mode
 * (7). If either of those is missing, the screen goes back. Subclasses send their request with
 * LoginObserver, which records the outcome only in login mode and passes success to callSuccess.
 * callSuccess notifies the session's phone result listener and closes the screen.
 */
package com.wellevia.global.core.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.ui.FragmentPhone;

public abstract class BasePhoneLoginOrBindFragment extends BaseLoginFragment {


    /**
     * 是否是登录， true：登录  false：绑定
     */
    protected boolean mIsLogin;
    protected String phoneNumber;
    /**
     * 8 for email and 7 for phone; it stays at its default 0 when onInitData goes back because
     * neither target is complete.
     */
    protected int verifyType;
    protected String countryCode;
    protected String emailAccount;

    @Override
    protected void onInitData() {
        Bundle bundle = getPreviousBundle();
        // Defaults to login mode when the previous screen sent no flag.
        mIsLogin = bundle.getBoolean(FragmentPhone.IS_LOGIN, true);
        phoneNumber = bundle.getString("phone_number");
        countryCode = bundle.getString("country_code");
        emailAccount = bundle.getString("phone_email");
        // Email takes priority: when both an email and a phone number arrive, email mode is
        // chosen.
        if (!TextUtils.isEmpty(emailAccount)) {
            verifyType = 8;
            Logger2.debug(TAG + "email mode email=" + emailAccount);
        } else if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(countryCode)) {
            Logger2.error(TAG + " phoneNumber = " + phoneNumber + " countryCode=" + countryCode +
                    " email=" + emailAccount);
            goBack(getPreviousBundle());
        } else {
            verifyType = 7;
            Logger2.debug(TAG + "phone mode phoneNumber = " + phoneNumber + " countryCode=" + countryCode);
        }
    }


    /**
     * @desc 登录/返回结果回调
     */
    protected void callSuccess(LoginBean bean) {
        // When no listener is set, nothing is notified, but the screen still closes.
        if (SdkSessionManager.getInstance().getPhoneResultListener() != null) {
            SdkSessionManager.getInstance().getPhoneResultListener().onSuccess(bean);
        }
        finishSelf();
    }

    /**
     * @desc 登录，绑定接口回调
     */
    public class LoginObserver extends BaseObserver<LoginBean> {

        public LoginObserver(Context context) {
            super(context);
        }

        @Override
        protected String setTag() {
            return BasePhoneLoginOrBindFragment.this.toString();
        }

        @Override
        protected void onSuccess(LoginBean loginBean) {
            // Success is recorded only in login mode, and not when the response's clientDeleted
            // equals 1; callSuccess runs in every case.
            if (mIsLogin && loginBean.getClientDeleted() != 1) {
                LoginRecordManager.getInstance().recordLoginSuccess(verifyType == 8 ? "Email" : "Phone", loginBean.getUid(), "user");
            }
            callSuccess(loginBean);
        }

        @Override
        protected void onError(int code, String msg) {
            Logger2.error("verifyType=" + verifyType + "FragmentPhoneVerifyCode login or bind error: code:" + code + "  errorMsg:" + msg);
            if (code == NETWORK_ERROR) {
                ToastUtil.show(ResourceUtil.getString(BasePhoneLoginOrBindFragment.this.mActivity, "global_lib_warm_prompt_hint"));
            }
            // Bind failures are only logged, with a toast for network errors; only login failures
            // are recorded.
            if (mIsLogin) {
                LoginRecordManager.getInstance().recordLoginFail(verifyType == 8 ? "Email" : "Phone", "user", code + ":" + msg);
            }

        }
    }

    /**
     * Records the confirm click under one of four events, chosen by mode and by target. The email
     * bind event is skipped when the session holds no user info.
     */
    protected void recordClickSure() {
        if (mIsLogin) {
            if (verifyType == 8) {
                LoginRecordManager.getInstance().recordEvent("clickLoginButtonOnEmailLoginView", null);
            } else {
                LoginRecordManager.getInstance().recordPhoneLoginClick();
            }
        } else {
            if (verifyType == 8) {
                UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    LoginRecordManager.getInstance().recordEvent("clickLoginButtonOnEmailBindingView", userInfo.getUid());
                }
            } else {
                LoginRecordManager.getInstance().recordPhoneBindClick();
            }
        }
    }

    protected void setTitleView(SdkHeadTitleView mHeadTitleView) {
        if (mIsLogin) {
            mHeadTitleView.setTitleText(ResourceUtil.getString(mActivity, verifyType ==
                    8 ? "global_lib_email_login" : "global_lib_phone_pwd_login"));
        } else {
            mHeadTitleView.setTitleText(ResourceUtil.getString(mActivity, verifyType ==
                    8 ? "global_lib_email_bind" : "global_lib_phone_bind"));
        }
        // Back navigation returns to the previous screen with its bundle; the close action does
        // nothing.
        mHeadTitleView.setLeftVisibility(View.VISIBLE);
        mHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack(getPreviousBundle());
            }

            @Override
            public void clickNavClose() {

            }
        });
    }
}
