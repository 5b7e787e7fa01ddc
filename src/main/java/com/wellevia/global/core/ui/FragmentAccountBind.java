/*
 * Shows the session account's bind options. Phone and email open the phone screen in bind mode.
 * Each third-party row either binds through the third-party login SDK or, when already bound,
 * moves to FragmentUnbindHint. Every bind or unbind that succeeds ends in saveAccount, which
 * stores the returned account and redraws the rows. onInitData reads pending work from the
 * screen's bundle: it finishes a held-over login first, then sends an unbind that was confirmed.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.LoginLauncher;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.login.ThirdLoginListener;
import com.wellevia.global.login.ThirdLoginManager;
import com.wellevia.global.login.ThirdLoginResult;

import java.util.List;

/**
 * Binds a phone number, an email or a third-party account to the session's account; a bound
 * third-party account is unbound once FragmentUnbindHint comes back with "confirm_unbind". Opened
 * from the bind prompt with a pending login (FragmentBindHint.BIND_HINT_LOGINBEAN), it first
 * finishes that login, so the account is the session's. Back and close leave the screens.
 */
public class FragmentAccountBind extends BaseLanguageFragment {

    @ViewMapping(type = "id", str_ID = "global_account_bind_header")
    SdkHeadTitleView mHeadView;
    @ViewMapping(type = "id", str_ID = "global_account_bind_phone")
    TextView mPhoneView;
    @ViewMapping(type = "id", str_ID = "global_account_bind_email")
    TextView mEmailView;
    @ViewMapping(type = "id", str_ID = "global_account_bind_google")
    TextView mGoogleView;
    @ViewMapping(type = "id", str_ID = "global_account_bind_facebook")
    TextView mFacebookView;

    @Override
    protected String getLayoutId() {
        return "global_fragment_account_bind";
    }

    @Override
    protected void onInitData() {
        // The bundle stays this screen's for going back here, so each step is taken out once done.
        Bundle bundle = getPreviousBundle();
        // The held-over login is finished first, because that makes the account the session's,
        // which the unbind below and the rows read.
        LoginBean pending = bundle.getParcelable(FragmentBindHint.BIND_HINT_LOGINBEAN);
        if (pending != null) {
            bundle.remove(FragmentBindHint.BIND_HINT_LOGINBEAN);
            LoginResultHandler.skipBind(mActivity, pending);
        }
        // Runs only when confirm_unbind is true; the type to unbind comes from the same bundle,
        // and getInt returns 0 when that key is absent.
        if (bundle.getBoolean("confirm_unbind")) {
            bundle.remove("confirm_unbind");
            UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
            NetApi.unbindThird(mActivity, bundle.getInt(FragmentUnbindHint.THIRD_UNBIND_TYPE), userInfo.getUid(),
                    userInfo.getToken(), new BindObserver());
        }
    }

    @Override
    protected void onInitView() {
        mHeadView.setTitleText(ResourceUtil.getString(mActivity, "global_lib_account_bind_title"));
        mHeadView.setRightVisibility(View.VISIBLE);
        // Close finishes this screen through finishSelf, as the back key does.
        mHeadView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
            }

            @Override
            public void clickNavClose() {
                finishSelf();
            }
        });
        // Each click makes a new BindListener and parks it in the session; isLogin false puts the
        // phone screen in bind mode, and isEmail picks phone number or email.
        mPhoneView.setOnClickListener(v -> LoginLauncher.startPhoneScreen(mActivity, new BindListener(), false, false));
        mEmailView.setOnClickListener(v -> LoginLauncher.startPhoneScreen(mActivity, new BindListener(), false, true));
        // onInitView runs again after each saveAccount, so the rows and their click listeners are
        // rebuilt from the new account.
        showThirdAccount(mGoogleView, 24);
        showThirdAccount(mFacebookView, 25);
    }

    /**
     * The view offers to bind the third-party account, or to unbind it once bound.
     */
    private void showThirdAccount(TextView view, final int type) {
        // A row counts as bound when the user's thirdUsers list holds the type as a decimal
        // string: type 24 is bound when the list holds "24". A null list means nothing is bound.
        List<String> thirdUsers = SdkSessionManager.getInstance().getUserInfo().getThirdUsers();
        final boolean bound = thirdUsers != null && thirdUsers.contains(String.valueOf(type));
        // The chosen string is used as a format, filled with the type's name from ConvertUtil.
        view.setText(String.format(ResourceUtil.getString(mActivity, bound ? "global_lib_unbind_third" : "global_lib_bind_third"),
                ConvertUtil.getLoginTypeName(type)));
        view.setOnClickListener(v -> {
            if (bound) {
                // A copy, so the keys added for the hint stay out of this screen's own bundle.
                Bundle bundle = new Bundle(getPreviousBundle());
                bundle.putInt(FragmentUnbindHint.THIRD_UNBIND_TYPE, type);
                // True only when this is the account's only third-party binding, for example when
                // the list is just ["24"].
                bundle.putBoolean(FragmentUnbindHint.UNIQUE_THIRD_UNBIND, thirdUsers.size() == 1);
                switchFragment(FragmentUnbindHint.class, bundle);
            } else {
                bindThird(type);
            }
        });
    }

    private void bindThird(final int type) {
        // The number goes through ConvertUtil to the SDK's login type name, which is also the
        // thirdType kept in the session.
        final String thirdType = ConvertUtil.toThirdLoginType(type);
        ThirdLoginManager.getInstance().login(mActivity, thirdType, new ThirdLoginListener() {
            @Override
            public void onLoginSuccess(ThirdLoginResult result) {
                // Saved first, because the bind call below reads its ThirdInfo back from the
                // session.
                LoginLauncher.saveThirdLoginResult(thirdType, result);
                UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
                // The session user's token and uid name the account the third-party account is
                // bound to.
                NetApi.bindThird(mActivity, userInfo.getToken(), userInfo.getUid(), type,
                        SdkSessionManager.getInstance().getThirdInfo(), new BindObserver());
            }

            @Override
            public void onLoginFail(Throwable e) {
                // Failures and cancels only show a toast; nothing is saved and the rows stay as
                // they were.
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_authority_fail"));
            }

            @Override
            public void onLoginCancel() {
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_login_cancel"));
            }
        });
    }

    /**
     * The account after a bind or unbind becomes the session's and the stored one.
     */
    private void saveAccount(LoginBean loginBean) {
        // The session comes first, then the device store, then the rows are redrawn from the
        // session's new user.
        SdkSessionManager.getInstance().saveLoginInfo(loginBean);
        AccountDbHelper.getInstance().saveAccount(loginBean);
        onInitView();
    }

    private class BindListener implements FragmentPhone.PhoneResultListener {

        /**
         * A cancelled phone or email bind changes nothing.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onSuccess(LoginBean loginBean) {
            saveAccount(loginBean);
        }
    }

    private class BindObserver extends BaseObserver<LoginBean> {

        BindObserver() {
            super(mActivity);
        }

        @Override
        protected String setTag() {
            return FragmentAccountBind.this.toString();
        }

        @Override
        protected void onSuccess(LoginBean loginBean) {
            saveAccount(loginBean);
        }

        @Override
        protected void onError(int code, String msg) {
            // Errors only show a toast; NETWORK_ERROR gets the general hint instead of the
            // server's message, and the rows stay as they were.
            ToastUtil.show(code == NETWORK_ERROR ? ResourceUtil.getString(mActivity, "global_lib_warm_prompt_hint") : msg);
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }

    @Override
    public void onBackPressed() {
        finishSelf();
    }
}
