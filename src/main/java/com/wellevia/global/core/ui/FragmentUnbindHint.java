/*
 * Shows a confirmation for unbinding a third-party account, choosing the "unique" or the normal
 * hint text from the UNIQUE_THIRD_UNBIND argument. Confirming sets confirm_unbind to true in the
 * previous screen's bundle and goes back with it. Cancelling goes through onBackPressed, which
 * records an unbindFail event for unbind types 24 and 25 when a user session exists, then goes
 * back without that bundle.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.moudle.record.LoginRecordManager;
import com.wellevia.global.core.ui.base.BaseConfirmFragment;
import com.wellevia.global.core.utils.ConvertUtil;

public class FragmentUnbindHint extends BaseConfirmFragment {

    public static final String THIRD_UNBIND_TYPE = "third_unbind_type";
    public static final String UNIQUE_THIRD_UNBIND = "unique_third_unbind";
    private static final String TAG = "---FragmentUnbindHint---";

    /**
     * Read in setUpView; it is 0 without arguments, so no cancel event is recorded in that case.
     */
    private int unBindType;

    @Override
    protected void onInitData() {
    }

    @Override
    protected void refreshViewForLanguageChanged(Context newContext) {
    }

    @Override
    protected void setUpView() {
        boolean isUnique = false;
        if (getArguments() != null) {
            isUnique = getArguments().getBoolean(UNIQUE_THIRD_UNBIND);
            unBindType = getArguments().getInt(THIRD_UNBIND_TYPE);
        }
        Logger2.debug(TAG + "setUpView isUnique unbind=" + isUnique);
        String content = ResourceUtil.getString(getActivity(), isUnique ? "global_lib_unbind_unique_hint_content"
                : "global_lib_unbind_hint_content");
        String right = ResourceUtil.getString(getActivity(), "global_lib_unbind_ensure");
        setConfirm(ResourceUtil.getString(getActivity(), "global_lib_unbind_title"), content, right);
        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reuses the back-press path so that both ways out record the same event.
                onBackPressed();
            }
        });
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUnbind();
            }
        });
    }

    private void goUnbind() {
        // The previous screen's own bundle is modified and returned, which is how the confirm flag
        // reaches it.
        Bundle bundle = getPreviousBundle();
        bundle.putBoolean("confirm_unbind", true);
        goBack(bundle);
    }

    @Override
    public void onBackPressed() {
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        // only unbind types 24 and 25 record a cancelled unbind
        if (userInfo != null && (unBindType == 24 || unBindType == 25)) {
            LoginRecordManager.getInstance().recordEvent("unbindFail", userInfo.getUid(),
                    "third_auth_cancel", ConvertUtil.getLoginTypeName(unBindType));
        }
        goBack();
    }
}
