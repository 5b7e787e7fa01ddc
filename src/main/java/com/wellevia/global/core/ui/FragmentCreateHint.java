/*
 * Asks the user to confirm creating a guest account and records each step with LoginRecordManager.
 * Showing the page records an enter event; cancel records a cancel and calls onBackPressed.
 * Confirm needs a session user with a non-empty token, runs reCAPTCHA, then sends newGuest with
 * the session token and uid plus the captcha token and site key. Success passes the returned
 * LoginBean to LoginResultHandler and closes the page, while failures record a "failed" result and
 * may toast a network error.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.recaptcha.RecaptchaManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.utils.ConvertUtil;

/**
 * 创建游客账号提示页面
 */
public class FragmentCreateHint extends BaseLanguageFragment {

    private static final String TAG = "---FragmentCreateHint---";

    @ViewMapping(type = "id", str_ID = "global_create_hint_title")
    private TextView mEnsureTitle;
    @ViewMapping(type = "id", str_ID = "global_create_hint_content")
    private TextView mHintContentView;
    @ViewMapping(type = "id", str_ID = "global_create_hint_cancel")
    private TextView mCancelView;
    @ViewMapping(type = "id", str_ID = "global_create_hint_ensure")
    private TextView mEnsureView;


    @Override
    protected String getLayoutId() {
        return "global_fragment_create_hint_view";
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // setViews also records the enter event, so it fires each time the view is initialised.
        setViews();
    }

    //初始化国际化的内容
    private void initResourcesView(Context context) {
        mHintContentView.setText(ResourceUtil.getString(context, "global_lib_create_hint_content"));
        mCancelView.setText(ResourceUtil.getString(context, "global_lib_create_cancel"));
        mEnsureView.setText(ResourceUtil.getString(context, "global_lib_create_ensure"));
    }

    private void setViews() {
        initResourcesView(mActivity);
        staticResUpdate(mEnsureTitle, "global_lib_create_account_title");

        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //record
                recordEvent(2, null);
                // onBackPressed is not overridden in this class, so the base fragment decides how
                // cancelling leaves the page.
                onBackPressed();
            }
        });


        mEnsureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建游客账号接口请求
                goNewGuest();
            }
        });

        //record
        recordEvent(0, null);
    }

    /**
     * With no user or an empty token the click is dropped silently: no captcha, no toast, no
     * record.
     */
    private void goNewGuest() {
        if (SdkSessionManager.getInstance().getUserInfo() == null
                || TextUtils.isEmpty(SdkSessionManager.getInstance().getUserInfo().getToken())) {
            return;
        }
        // Recaptcha verification comes first. Its token and site key are sent with the newGuest
        // request.
        RecaptchaManager.verifyWithRecaptcha(mActivity, true, new RecaptchaManager.RecaptchaListener() {
            @Override
            public void onVerifyFailure(String errorCode, String errorMsg) {
                // Any verification failure is shown as the generic network error toast, whatever
                // the error code.
                recordEvent(1, "failed");
                Logger2.warn(TAG + "newGuest verifyWithRecaptcha fail: code:" + errorCode + "  errorMsg:" + errorMsg);
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_net_error_hint"));
            }

            @Override
            public void onVerifySuccess(String token, String siteKey) {
                // Token and uid come from the current session, so they must belong to the user
                // checked at the start of goNewGuest.
                NetApi.newGuest(mActivity, SdkSessionManager.getInstance().getUserInfo().getToken(),
                        SdkSessionManager.getInstance().getUserInfo().getUid(),
                        token, siteKey,
                        new BaseObserver<LoginBean>(mActivity) {
                            @Override
                            protected void onError(int state, String message) {
                                recordEvent(1, "failed");
                                Logger2.error("---UIObserver---   newGuest onError : " + message);

                                // Only NETWORK_ERROR shows a toast; other failures are just
                                // recorded and logged, and the page stays open.
                                if (state == NETWORK_ERROR) {
                                    ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_net_error_hint"));
                                }
                            }

                            @Override
                            protected String setTag() {
                                // The observer is tagged with this fragment's toString, tying the
                                // request to this page instance.
                                return FragmentCreateHint.this.toString();
                            }

                            @Override
                            protected void onSuccess(LoginBean loginBean) {
                                recordEvent(1, "success");
                                Logger2.log("---UIObserver---   newGuest success : " + loginBean.toString());
                                // The login result is handled before finishSelf closes the page.
                                LoginResultHandler.handleLoginSuccess(mActivity, loginBean);

                                //关闭当前页面
                                finishSelf();
                            }
                        });
            }
        });
    }

    /**
     * Codes: 0 enter, 1 result with "success" or "failed", 2 cancel; e.g. a cancel click gives
     * type 2, leading to recordCancel(loginType, uid). Does nothing when no session user exists.
     */
    private void recordEvent(int type, String result) {
        if (SdkSessionManager.getInstance().getUserInfo() == null) {
            return;
        }
        // getType() must hold a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise; the number is then mapped to a login type name.
        String loginType = ConvertUtil.getLoginTypeName(Integer.parseInt(SdkSessionManager.getInstance().getUserInfo().getType()));
        switch (type) {
            case 0:
                LoginRecordManager.getInstance().recordEnter(loginType, SdkSessionManager.getInstance().getUserInfo().getUid());
                break;
            case 2:
                LoginRecordManager.getInstance().recordCancel(loginType, SdkSessionManager.getInstance().getUserInfo().getUid());
                break;
            case 1:
                LoginRecordManager.getInstance().recordResult(loginType, SdkSessionManager.getInstance().getUserInfo().getUid(), result);
                break;
            default:
                // Any other code records nothing and only logs an error.
                Logger2.error(TAG + "recordEvent type is error");
        }
    }
}
