/*
 * Shows a prompt asking the user to bind the account, shaped by two arguments: a LoginBean and a
 * type that defaults to 1. Type 1 offers a skip button that hands the bean to the skip handler,
 * plus a "don't remind again" check box backed by a preference. Type 2 hides the check box and
 * turns the decline button into logout. The go button switches to FragmentAccountBind with the
 * same bean, and back presses are ignored.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.PreferenceUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.platform.core.LogoutHelper;
import com.wellevia.global.core.platform.LoginResultHandler;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * 账号绑定提示页面
 */
public class FragmentBindHint extends BaseLanguageFragment {

    private static final String TAG = "---FragmentBindHint---";

    /**
     * Argument keys; BIND_HINT_LOGINBEAN is reused when forwarding the bean to
     * FragmentAccountBind.
     */
    public static final String BIND_HINT_LOGINBEAN = "bind_hint_loginbean";
    public static final String BIND_HINT_TYPE = "bind_hint_type";

    @ViewMapping(type = "id", str_ID = "global_bind_title")
    TextView mTitle;

    @ViewMapping(type = "id", str_ID = "global_bind_hint_txt")
    TextView mViewHint;
    @ViewMapping(type = "id", str_ID = "global_bind_hint_go")
    TextView mGlobalBindHintGo;
    @ViewMapping(type = "id", str_ID = "global_bind_hint_not")
    TextView mGlobalBindHintNot;
    @ViewMapping(type = "id", str_ID = "dnt_remind_again")
    TextView mDntRemindViewHint;
    @ViewMapping(type = "id", str_ID = "global_bind_hint_check")
    CheckBox mGlobalBindHintCheck;

    private LoginBean mLoginBean;
    /**
     * 1 or 2 when arguments exist, 1 if the key is missing; with no arguments at all it stays 0,
     * so the decline button only closes the page.
     */
    private int bindHintType;

    @Override
    protected String getLayoutId() {
        return "global_fragment_bind_hint_view";
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            mLoginBean = getArguments().getParcelable(BIND_HINT_LOGINBEAN);
            bindHintType = getArguments().getInt(BIND_HINT_TYPE, 1);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initOnClickAction();
        staticResUpdate(mTitle, "global_lib_dialog_important_title");
        staticResUpdate(mViewHint, "global_lib_bind_hint_title");
        staticResUpdate(mDntRemindViewHint, "global_lib_bind_hint_check_text");
        staticResUpdate(mGlobalBindHintNot, "global_lib_bind_hint_not");
        staticResUpdate(mGlobalBindHintGo, "global_lib_bind_hint_go");

        // Type 2 has no skip option, so the reminder controls go away and the decline text becomes
        // the logout string.
        if (bindHintType ==2){
            mDntRemindViewHint.setVisibility(View.GONE);
            mGlobalBindHintCheck.setVisibility(View.GONE);
            mGlobalBindHintNot.setText(ResourceUtil.getString(mActivity,"global_lib_logout"));
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }


    private void initOnClickAction() {
        mGlobalBindHintNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 skips binding only when a bean arrived; any other type than 1 or 2 does
                // nothing here, but finishSelf still runs in every case.
                if (bindHintType == 1) {
                    if (mLoginBean != null) {
                        LoginResultHandler.skipBind(mActivity, mLoginBean);
                    }
                } else if (bindHintType == 2) {
                    LogoutHelper.logout(mActivity);
                }
                //关闭当前页面
                finishSelf();
            }
        });
        mGlobalBindHintGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Unlike the decline path, this page is not finished here; the next fragment takes
                // over with the flag and the same bean.
                bundle.putBoolean("from_open_login", true);
                bundle.putParcelable(BIND_HINT_LOGINBEAN, mLoginBean);
                switchFragment(FragmentAccountBind.class, bundle);
            }
        });

        mGlobalBindHintCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored value is the inverse of the box: checking it writes false to
                // show_bind_hint, unchecking writes true, on each toggle.
                PreferenceUtil.put(mActivity, "preference_param_show_bind_hint", !isChecked);
            }
        });
    }

    /**
     * Left empty so back does nothing; the user must pick one of the two buttons.
     */
    @Override
    public void onBackPressed() {
    }
}
