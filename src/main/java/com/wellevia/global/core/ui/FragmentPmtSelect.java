/*
 * Shows a choice between a local payment, whose icon and text come from Constant.PayInfo, and a
 * web payment, then starts the chosen one. The order data is read at confirm time from the static
 * PayAssistPlatform.payBeanParam. Two check boxes act as a single choice, and isLocalP follows the
 * local box. Confirming calls localPay with the order fields, or webPay with the app key, and then
 * closes the page.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.platform.PayAssistPlatform;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

public class FragmentPmtSelect extends BaseLanguageFragment {
    private static final String TAG = "---FragmentPmtSelect---";

    @ViewMapping(str_ID = "global_lib_pmt_header", type = "id")
    SdkHeadTitleView mSdkHeadTitleView;

    @ViewMapping(str_ID = "global_lib_local_p_im", type = "id")
    ImageView mLocalPayImv;
    @ViewMapping(str_ID = "global_lib_local_p_txt", type = "id")
    TextView mLocalPaytxt;

    @ViewMapping(str_ID = "global_local_p_check", type = "id")
    CheckBox mLocalPayChk;
    @ViewMapping(str_ID = "global_web_p_check", type = "id")
    CheckBox mWebPayChk;

    @ViewMapping(str_ID = "global_lib_p_confirm", type = "id")
    Button mPayConfirm;
    /**
     * Starts true, so the local payment is used unless the local box changes to unchecked.
     */
    private boolean isLocalP = true;

    @Override
    protected String getLayoutId() {
        return "global_fragment_pmt_confirm";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        setViews();
    }

    private void setViews() {
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        // Without a signed-in user the page closes before any view is set up.
        if(userInfo == null){
            Logger2.debug(TAG + "empty userinfo invalid status, back");
            finishSelf();
            return;
        }
        mSdkHeadTitleView.setTitleText(ResourceUtil.getString(mActivity, "global_lib_pay_title"));
        mSdkHeadTitleView.setRightVisibility(View.VISIBLE);
        mSdkHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {

            }

            @Override
            public void clickNavClose() {
               finishSelf();
            }
        });
        initLocalPUI();
    }

    private void initLocalPUI() {
        // The local payment's icon and label are resolved by resource name from the PayInfo entry
        // for the key this context yields.
        Constant.PayInfo info = Constant.PayInfo.getPayInfoValue(Constant.getPayInfoKey(mActivity));
        mLocalPayImv.setImageResource(ResourceUtil.getDrawableId(mActivity, info.getIcon()));
        mLocalPaytxt.setText(ResourceUtil.getString(mActivity, info.getText()));

        // Each click forces its own box on and the other off, so the pair acts like a radio group
        // and clicking a checked box keeps it checked.
        mLocalPayChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocalPayChk.setChecked(true);
                mWebPayChk.setChecked(false);
            }
        });
        mWebPayChk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebPayChk.setChecked(true);
                mLocalPayChk.setChecked(false);
            }
        });
        // Only the local box is listened to; a click on the web box unchecks it, which sets
        // isLocalP to false.
        mLocalPayChk.setOnCheckedChangeListener((buttonView, isChecked) -> isLocalP = isChecked);

        mPayConfirm.setOnClickListener(v -> {
            Logger2.debug(TAG + "isLocalP=" + isLocalP + " PayAssistPlatform.payBeanParam="+ PayAssistPlatform.payBeanParam);
            PayAssistPlatform.PayBeanParam payBeanParam = PayAssistPlatform.payBeanParam;
            // With no pending order the click does nothing and the page stays open.
            if (payBeanParam == null) return;
            if (isLocalP) {
                PayAssistPlatform.localPay(payBeanParam.productId,
                        payBeanParam.productName,
                        payBeanParam.amount,
                        payBeanParam.currency, payBeanParam.orderId,
                        payBeanParam.serverId,payBeanParam.roleId,
                        payBeanParam.extra,payBeanParam.notifyUrl);
            } else {
                PayAssistPlatform.webPay(SdkSessionManager.getInstance().getAppKey());
            }
            // The page closes after either payment call has been started.
            finishSelf();
        });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }
    
}
