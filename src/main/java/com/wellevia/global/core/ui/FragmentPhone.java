/*
 * First step of a phone or email login or bind. Both the mode and any values entered before come
 * from the bundle of the screen before. next() checks the input and puts it into a copy of that
 * bundle. It then opens FragmentPhoneVerifyCode, either at once while the last code's wait still
 * runs, or after the server sends a new code. The outcome reaches the game through the session's
 * PhoneResultListener; this screen itself only ever reports onCancel.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.TextUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.VerifyCodeManager;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;

/**
 * The phone screen's first step: a phone number with its country code, or an email address
 * (IS_EMAIL), to log in or to bind (IS_LOGIN). Next sends the verification code, unless the wait
 * after the last code to that address still runs, and opens FragmentPhoneVerifyCode, which comes
 * back here with the same bundle. Back or close tell the session's listener onCancel.
 */
public class FragmentPhone extends BaseFragment {

    /**
     * Bundle key; a missing value counts as a login, not a bind.
     */
    public static final String IS_LOGIN = "fragment_phone_is_login";
    /**
     * Bundle key; a missing value counts as phone mode.
     */
    public static final String IS_EMAIL = "fragment_phone_is_email";
    /**
     * How long a sent code blocks a new one: 60 000 ms, one minute.
     */
    private static final long CODE_WAIT_MILLIS = 60000;

    @ViewMapping(type = "id", str_ID = "global_phone_header")
    SdkHeadTitleView mHeadView;
    @ViewMapping(type = "id", str_ID = "global_phone_country_code")
    EditText mCountryCodeView;
    @ViewMapping(type = "id", str_ID = "global_phone_account")
    EditText mAccountView;
    @ViewMapping(type = "id", str_ID = "global_phone_next")
    Button mNextView;

    private boolean mIsEmail;

    /**
     * The result of a phone or email login or bind.
     */
    public interface PhoneResultListener {
        void onCancel();

        void onSuccess(LoginBean loginBean);
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_phone";
    }

    @Override
    protected void onInitData() {
        // Read in onInitData because onInitView and next() both depend on it.
        mIsEmail = getPreviousBundle().getBoolean(IS_EMAIL);
    }

    @Override
    protected void onInitView() {
        Bundle bundle = getPreviousBundle();
        // Defaults to true, so only an explicit false gives the bind titles.
        boolean isLogin = bundle.getBoolean(IS_LOGIN, true);
        // Four titles from two flags: an email bind shows "global_lib_email_bind", and a phone
        // login shows "global_lib_phone_pwd_login".
        mHeadView.setTitleText(ResourceUtil.getString(mActivity, mIsEmail
                ? (isLogin ? "global_lib_email_login" : "global_lib_email_bind")
                : (isLogin ? "global_lib_phone_pwd_login" : "global_lib_phone_bind")));
        mHeadView.setRightVisibility(View.VISIBLE);
        // The back arrow does nothing; only the close button leaves, and it goes through
        // onBackPressed so the listener hears onCancel.
        mHeadView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
            }

            @Override
            public void clickNavClose() {
                onBackPressed();
            }
        });
        // Email mode hides the country code, and next() then skips checking it.
        mCountryCodeView.setVisibility(mIsEmail ? View.GONE : View.VISIBLE);
        // Pre-filled from the bundle, so coming back from the verify screen shows what was
        // entered.
        mCountryCodeView.setText(bundle.getString("country_code"));
        mAccountView.setHint(ResourceUtil.getString(mActivity, mIsEmail ? "global_lib_email_hint" : "global_lib_phone_hint"));
        mAccountView.setText(bundle.getString(mIsEmail ? "phone_email" : "phone_number"));
        mNextView.setText(ResourceUtil.getString(mActivity, "global_lib_phone_get_sms"));
        mNextView.setOnClickListener(v -> next());
    }

    private void next() {
        String account = mAccountView.getText().toString().trim();
        String countryCode = mCountryCodeView.getText().toString().trim();
        // Phone mode needs both fields and email mode only the account. An empty account is
        // reported first, using the field's hint as the message.
        if (TextUtils.isEmpty(account) || (!mIsEmail && TextUtils.isEmpty(countryCode))) {
            ToastUtil.show(TextUtils.isEmpty(account) ? mAccountView.getHint().toString()
                    : ResourceUtil.getString(mActivity, "global_lib_country_code_hint"));
            return;
        }
        // A copy keeps every key of the incoming bundle, IS_LOGIN and IS_EMAIL among them, for the
        // verify screen without changing the original.
        final Bundle bundle = new Bundle(getPreviousBundle());
        VerifyCodeManager codes = SdkSessionManager.getInstance().getVerifyCodeManager();
        long lastSent;
        if (mIsEmail) {
            bundle.putString("phone_email", account);
            lastSent = codes.getEmailSendTimeStamp();
        } else {
            bundle.putString("phone_number", account);
            bundle.putString("country_code", countryCode);
            // A phone number other than the last one used gives 0, so a new code is always sent
            // for it.
            lastSent = account.equals(codes.getLastPhoneNumber()) ? codes.getSmsSendTimeStamp() : 0;
        }
        // The verify screen resumes a wait with more than a second left.
        if (lastSent != 0 && CODE_WAIT_MILLIS - (System.nanoTime() - lastSent) / 1000000 > 1000) {
            // False tells the verify screen that no new code went out.
            bundle.putBoolean("is_send_code", false);
            switchFragment(FragmentPhoneVerifyCode.class, bundle);
            return;
        }
        BaseObserver<Object> observer = new BaseObserver<Object>(mActivity) {
            @Override
            protected String setTag() {
                return FragmentPhone.this.toString();
            }

            @Override
            protected void onSuccess(Object data) {
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_success"));
                // Set only after the server accepted the request; on error the player stays here
                // with a toast.
                bundle.putBoolean("is_send_code", true);
                switchFragment(FragmentPhoneVerifyCode.class, bundle);
            }

            @Override
            protected void onError(int code, String msg) {
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_error"));
            }
        };
        if (mIsEmail) {
            // Only the email address is normalized before sending; the phone number goes out as
            // typed.
            NetApi.sendEmailCode(mActivity, TextUtil.normalize(account), observer);
        } else {
            NetApi.sendSmsCode(mActivity, account, countryCode, observer);
        }
    }

    @Override
    public void onBackPressed() {
        // The session's listener hears onCancel on every exit through this method, if one is set.
        PhoneResultListener listener = SdkSessionManager.getInstance().getPhoneResultListener();
        if (listener != null) {
            listener.onCancel();
        }
        finishSelf();
    }
}
