/*
 * Drives the verification-code screen used either to log in or to bind a phone number or email to
 * the signed-in account. onInitData reads whether a code was already sent and fetches the shared
 * VerifyCodeManager. onInitView styles the buttons, wires the send and confirm clicks, and ends
 * with countDownInit. Sending a code goes through NetApi with a VCodeObserver. On success it
 * starts a 60-second resend countdown and stores a send timestamp in the shared manager, so
 * reopening the page can resume the remaining countdown. Confirming passes the trimmed code to a
 * login or bind call with a LoginObserver.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.FunctionSwitch;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.base.utils.SkinUtil;
import com.wellevia.global.base.utils.TextUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.bean.VerifyCodeManager;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.ui.base.BasePhoneLoginOrBindFragment;
import com.wellevia.global.core.utils.ButtonStateUtil;

/**
 * 验证码登录或绑定页面（手机/邮箱）
 */
public class FragmentPhoneVerifyCode extends BasePhoneLoginOrBindFragment {

    public static final String TAG = "--FragmentPhoneVerifyCode--";

    @ViewMapping(str_ID = "global_nav_bar_verify_code", type = "id")
    SdkHeadTitleView mGlobalNavBarVc;

    @ViewMapping(str_ID = "global_edit_verify_code", type = "id")
    EditText mGlobalVerifyCodeExt;// 验证码输入框

    @ViewMapping(str_ID = "global_btn_get_vc", type = "id")
    Button mGlobalBtnGetVc;// 获取验证码按钮

    @ViewMapping(str_ID = "global_btn_vc_login", type = "id")
    Button mGlobalBtnSmsLogin;// 登录按钮

    @ViewMapping(str_ID = "global_phone_verify_code_layout", type = "id")
    View mRootLayout;// 外层布局背景

    /**
     * Only one timer is kept: startCountDown cancels the previous one, and onDestroy cancels the
     * current one.
     */
    private CountDownTimer mCountTimer;// 计时器

    /**
     * True means the previous page already sent a code, so this page starts the full countdown at
     * once instead of resuming from a stored timestamp.
     */
    private boolean isSendCode;// 是否已经发送过验证码

    /**
     * Shared session object holding the last send timestamps, and for SMS the last phone number,
     * so the countdown can be resumed after leaving and reentering this page.
     */
    private VerifyCodeManager verifyCodeManager;

    /**
     * 获取短信验证码
     */
    private void clickGetSms() {
        // When this switch is off, no request is made and no click event is recorded.
        if (FunctionSwitch.isDisabled("clickGetSms")) {
            return;
        }

        // verifyType 8 sends to the normalized email address; every other value sends an SMS to
        // phoneNumber with countryCode.
        if (verifyType == 8) {
            NetApi.sendEmailCode(mActivity, TextUtil.normalize(emailAccount), new VCodeObserver(mActivity));
        } else {
            NetApi.sendSmsCode(mActivity, phoneNumber, countryCode, new VCodeObserver(mActivity));
        }
        //记录点击发送按钮事件
        recordSendBtnOnClick();
    }

    /**
     * Handles the send-code response for both the email and the SMS request.
     */
    class VCodeObserver extends BaseObserver {

        protected VCodeObserver(Context context) {
            super(context);
        }

        @Override
        protected void onError(int code, String errorMsg) {
            Logger2.error( "---UIObserver---" + "   verifyType=" + verifyType + " clickGetSms error: code:" + code + "  errorMsg:" + errorMsg);
            // Only network failures show a toast; other error codes are just logged.
            if (code == NETWORK_ERROR) {
                ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_error"));
            }
        }

        @Override
        protected void onSuccess(Object data) {
            ToastUtil.show(ResourceUtil.getString(mActivity, "global_lib_phone_sms_send_success"));

            // Uses the same 60 seconds as countDownInit, which later subtracts the elapsed time
            // since the stamp stored here. Only types 7 and 8 store a stamp; SMS also stores the
            // number it was sent to.
            startCountDown(60000L);
            if (verifyType == 7) {
                verifyCodeManager.setSmsSendTimeStamp(System.nanoTime(),phoneNumber);
            } else if(verifyType == 8){
                verifyCodeManager.setEmailSendTimeStamp(System.nanoTime());
            }
            // Keeps the send button disabled while the countdown runs.
            ButtonStateUtil.setButtonEnabled(mActivity, mGlobalBtnGetVc, false);
        }

        @Override
        protected String setTag() {
            // The tag is the owning fragment's identity string, so it differs for each fragment
            // instance.
            return FragmentPhoneVerifyCode.this.toString();
        }
    }

    /**
     * 记录点击发送按钮事件
     */
    private void recordSendBtnOnClick() {
        //邮箱触发
        if(verifyType == 8){
            // Only the email path records an event. In bind mode the event is skipped when no user
            // is signed in, because it needs the uid.
            if (mIsLogin) {
                LoginRecordManager.getInstance().recordEvent("clickSendButtonOnEmailLoginView", null);//邮箱登录的验证码页面中的发送按钮
            }
            else {
                UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
                if(userInfo != null ){
                    LoginRecordManager.getInstance().recordEvent("clickSendButtonOnEmailBindingView", userInfo.getUid());//绑定邮箱后的验证码页面中的发送按钮
                }
            }
        }
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_phone_verify_code";
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // Defaults to true when the key is absent, so entering without the flag is treated as a
        // fresh send.
        isSendCode = getPreviousBundle().getBoolean("is_send_code", true);

        verifyCodeManager = SdkSessionManager.getInstance().getVerifyCodeManager();
        Logger2.debug(TAG + "jump to verify page: verifyType="+verifyType+" isSendCode=" + isSendCode);
        Logger2.debug( TAG + "verifyCodeManager = "+verifyCodeManager);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        // The hint, and later the empty-input toast, uses email wording for type 8 and phone
        // wording otherwise.
        mGlobalVerifyCodeExt.setHint(ResourceUtil.getString(mActivity, verifyType== 8 ? "global_lib_email_verify_code_hint" : "global_lib_phone_verify_code_hint"));

        setTitleView(mGlobalNavBarVc);

        // Login mode applies skin resources through SkinUtil.getSkin*. Bind mode uses fixed
        // drawable and color ids.
        if(mIsLogin){//短信登录换肤
            skinReplace();
            mGlobalBtnSmsLogin.setText(ResourceUtil.getString(mActivity,"global_lib_login"));
            // If no code was sent on the way in, the button is styled as an active get-code
            // button. Otherwise it gets the countdown look that countDownInit then fills in.
            if (!isSendCode) {
                //设置发送验证码按钮样式
                mGlobalBtnGetVc.setBackground(SkinUtil.getSkinDrawable(mActivity, "global_lib_login_again_img", "global_lib_btn_white_selector"));
                mGlobalBtnGetVc.setTextColor(SkinUtil.getSkinColor(mActivity,"global_lib_login_again_color","global_lib_primary_orange_tx"));
                mGlobalBtnGetVc.setText(ResourceUtil.getString(mActivity,"global_lib_phone_get_sms"));
            } else {
                mGlobalBtnGetVc.setBackground(SkinUtil.getSkinDrawable(mActivity, "global_lib_login_count_img", "global_lib_phone_vcode_bg"));
                mGlobalBtnGetVc.setTextColor(SkinUtil.getSkinColor(mActivity,"global_lib_login_count_color","global_lib_primary_black_text"));
            }
        }else{//绑定手机或者绑定邮箱
            mGlobalBtnSmsLogin.setText(ResourceUtil.getString(mActivity, "global_lib_phone_bind_text"));
            if (!isSendCode) {
                mGlobalBtnGetVc.setText(ResourceUtil.getString(mActivity,"global_lib_phone_get_sms"));
            } else {
                mGlobalBtnGetVc.setBackground(SkinUtil.getDrawable(mActivity, ResourceUtil.getDrawableId(mActivity, "global_lib_phone_vcode_bg")));
                mGlobalBtnGetVc.setTextColor(SkinUtil.getColor(mActivity, ResourceUtil.getColorId(mActivity,"global_lib_primary_black_text")));
            }
        }

        mGlobalBtnGetVc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGetSms();
            }
        });

        // 短信登录点击
        mGlobalBtnSmsLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty. The hint text is reused as the toast, and
                // nothing is sent or recorded.
                String code = mGlobalVerifyCodeExt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(ResourceUtil.getString(mActivity, verifyType== 8 ? "global_lib_email_verify_code_hint" : "global_lib_phone_verify_code_hint"));
                    return;
                }
                // The confirm event is recorded only after the code passes the empty check.
                recordClickSure();
                if (mIsLogin) {
                    vcLogin(code);
                } else {
                    vcBind(code);
                }
            }
        });
        // Runs last because it overwrites the send button's text and clickable state set above.
        countDownInit();
    }

    /**
     * 更换皮肤
     */
    private void skinReplace() {
        //背景
        mRootLayout.setBackground(SkinUtil.getSkinDrawable(mActivity,"global_lib_login_bg_img","global_lib_fragment_bg_png"));
        //账户输入框
        mGlobalVerifyCodeExt.setHintTextColor(SkinUtil.getSkinColor(mActivity,"global_lib_login_placeholder_color","global_lib_primary_gray_text"));
        //登录按钮
        mGlobalBtnSmsLogin.setTextColor(SkinUtil.getSkinColor(mActivity,"global_lib_login_login_color","global_lib_primary_white"));
        mGlobalBtnSmsLogin.setBackground(SkinUtil.getSkinDrawable(mActivity,"global_lib_login_login_img","global_lib_btn_normal_selector"));
        //返回
        ImageView back = mRootLayout.findViewById(ResourceUtil.getViewId(mActivity,"global_head_nav_back"));
        //标题
        TextView title = mRootLayout.findViewById(ResourceUtil.getViewId(mActivity,"global_head_title"));
        back.setImageDrawable(SkinUtil.getSkinDrawable(mActivity,"global_lib_login_return_img","global_lib_icon_arrow_left"));
        title.setTextColor(SkinUtil.getSkinColor(mActivity,"global_lib_login_title_color","global_lib_primary_black_text"));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    /**
     * 绑定手机号or邮箱
     *
     * @param code 验证码
     */
    private void vcBind(String code) {
        // 已登录状态
        UserInfo info = SdkSessionManager.getInstance().getUserInfo();
        // Without a signed-in user there is no uid or token, so the bind click does nothing.
        if (info != null) {
            if (verifyType == 8) {
                NetApi.bindEmail(mActivity, info.getUid(), info.getToken(), TextUtil.normalize(emailAccount), code, new LoginObserver(mActivity));
            }else{
                NetApi.bindPhone(mActivity, info.getUid(), info.getToken(), phoneNumber, countryCode, code, new LoginObserver(mActivity));
            }
        }
    }

    /**
     * 验证验证码并登录
     *
     * @param code 验证码
     */
    private void vcLogin(String code) {
        // Type 8 logs in with the normalized email; any other type logs in with phone number and
        // country code.
        if (verifyType == 8) {
            NetApi.loginByEmail(mActivity, TextUtil.normalize(emailAccount), code, new LoginObserver(mActivity));
        } else {
            //手机号登录
            NetApi.loginByPhone(mActivity, phoneNumber, countryCode, code, new LoginObserver(mActivity));
        }
    }

    /**
     * 启动倒计时
     *
     * @param time 倒计时毫秒数
     */
    private void startCountDown(long time) {

        // Cancelling first keeps two timers from writing to the same button, for example when a
        // resend succeeds while a resumed countdown is still running.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
        // Ticks once a second. The label shows whole seconds left by integer division, e.g. 59500
        // ms shows "59 s".
        mCountTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips label updates once the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    mGlobalBtnGetVc.setText((millisUntilFinished / 1000) + " s".toLowerCase());
                }
            }

            @Override
            public void onFinish() {
                // At zero the button returns to the retry state, but only while still attached.
                if (getActivity() != null) {
                    restoreTimeView();
                }
            }
        }.start();
    }

    /**
     * 恢复为重试验证码
     */
    private void restoreTimeView() {
        // Restores the resend label and the mode's style, and makes the button clickable again.
        mGlobalBtnGetVc.setText(ResourceUtil.getString(mActivity, "global_lib_retry_code"));
        if (mIsLogin) {
            mGlobalBtnGetVc.setBackground(SkinUtil.getSkinDrawable(mActivity, "global_lib_login_again_img","global_lib_btn_white_selector"));
            mGlobalBtnGetVc.setTextColor(SkinUtil.getSkinColor(mActivity,"global_lib_login_again_color","global_lib_primary_orange_tx"));
        } else {
            mGlobalBtnGetVc.setBackground(SkinUtil.getDrawable(mActivity,ResourceUtil.getDrawableId(mActivity,"global_lib_btn_white_selector")));
            mGlobalBtnGetVc.setTextColor(SkinUtil.getColor(mActivity,ResourceUtil.getColorId(mActivity, "global_lib_primary_orange_tx")));
        }
        mGlobalBtnGetVc.setClickable(true);
    }

    /**
     * 倒计时初始化
     */
    private void countDownInit() {
        // Same 60-second window as the VCodeObserver success path.
        long verificationCodeTtl = 1 * 60000;//重发倒计时60s
        //从页面上次跳转到本页面，按非倒计时发送验证码进入本页面
        if (isSendCode) {
            // The previous page just sent a code, so the full countdown starts, now is recorded as
            // the send time, and the button is blocked.
            startCountDown(verificationCodeTtl);
            if (verifyType == 7) {
                verifyCodeManager.setSmsSendTimeStamp(System.nanoTime(),phoneNumber);
            } else if (verifyType == 8) {
                verifyCodeManager.setEmailSendTimeStamp(System.nanoTime());
            }
            mGlobalBtnGetVc.setText(ResourceUtil.getString(mActivity, "global_lib_retry_code"));
            mGlobalBtnGetVc.setClickable(false);
        } else {//从本页面跳转到输入账号等页面，再次跳转到本页面，就要同步发送验证码倒计时
            // Resume path: remaining time is 60000 minus the milliseconds since the stored stamp.
            // E.g. a stamp 45 s old gives an interval of 45000 and 15000 left, so a 15-second
            // countdown runs. For SMS the stamp is used only if it belongs to the same phone
            // number; otherwise, and for other types, restTimeMills stays 0.
            long restTimeMills = 0;
            long lastSendStamp = 0;
            long interval = 0;
            if(verifyType == 7 && phoneNumber.equals(verifyCodeManager.getLastPhoneNumber())){
                lastSendStamp = verifyCodeManager.getSmsSendTimeStamp();
                // nanoTime differences are converted to milliseconds by dividing by 1,000,000.
                interval = (System.nanoTime() - lastSendStamp) / 1000000;//两次时间间隔 毫秒
                restTimeMills = verificationCodeTtl - interval;
            }else if(verifyType == 8){
                lastSendStamp = verifyCodeManager.getEmailSendTimeStamp();
                interval = (System.nanoTime() - lastSendStamp) / 1000000;
                restTimeMills = verificationCodeTtl - interval;
            }
            // One second or less left, including negative values from old stamps, starts nothing
            // and leaves the button as onInitView styled it.
            if (restTimeMills > 1000) {
                startCountDown(restTimeMills);
                mGlobalBtnGetVc.setText(ResourceUtil.getString(mActivity, "global_lib_retry_code"));
                ButtonStateUtil.setButtonEnabled(mActivity, mGlobalBtnGetVc, false);
            }
        }
    }

    /**
     * 界面销毁时，停止计时
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep changing the button after the fragment is
        // destroyed.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
    }
}
