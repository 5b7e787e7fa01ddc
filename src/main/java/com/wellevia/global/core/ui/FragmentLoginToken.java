/*
 * The login screen. onInitData picks the first account that AccountDbHelper returns, and
 * onInitView offers a token login for it, or hides that row when there is none. Every button hands
 * the activity and this screen to a login method of BaseLoginFragment, one method per login way.
 */
package com.wellevia.global.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.core.db.AccountDbHelper;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.ui.base.BaseLoginFragment;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.List;

/**
 * The login screen: the account stored last on this device, logged in again with its token, and
 * the other ways to log in.
 */
public class FragmentLoginToken extends BaseLoginFragment {

    @ViewMapping(type = "id", str_ID = "global_login_token_account")
    TextView mAccountView;
    @ViewMapping(type = "id", str_ID = "global_login_token_login")
    TextView mLoginView;
    @ViewMapping(type = "id", str_ID = "global_login_guest")
    TextView mGuestView;
    @ViewMapping(type = "id", str_ID = "global_login_phone")
    TextView mPhoneView;
    @ViewMapping(type = "id", str_ID = "global_login_email")
    TextView mEmailView;
    @ViewMapping(type = "id", str_ID = "global_login_google")
    TextView mGoogleView;
    @ViewMapping(type = "id", str_ID = "global_login_facebook")
    TextView mFacebookView;
    @ViewMapping(type = "id", str_ID = "global_login_migration_code")
    TextView mMigrationCodeView;
    @ViewMapping(type = "id", str_ID = "global_login_share_code")
    TextView mShareCodeView;

    /**
     * Null when the device has no stored account. onInitData sets it and onInitView reads it, so
     * onInitData has to run first.
     */
    private AccountInfo mAccount;

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_token";
    }

    @Override
    protected void onInitData() {
        List<AccountInfo> accounts = AccountDbHelper.getInstance().getAccounts();
        // The first entry of the helper's list is used; an empty list leaves the token row hidden.
        mAccount = accounts.isEmpty() ? null : accounts.get(0);
    }

    @Override
    protected void onInitView() {
        if (mAccount == null) {
            mAccountView.setVisibility(View.GONE);
            mLoginView.setVisibility(View.GONE);
        } else {
            // Shows the type's record name and the uid; server type 24 with uid 1001 shows "Google
            // 1001".
            mAccountView.setText(ConvertUtil.getLoginTypeName(mAccount.getType()) + " " + mAccount.getUid());
            // The account is captured once; the same stored entry is logged in on each tap.
            mLoginView.setOnClickListener(v -> tokenLogin(mActivity, this, mAccount));
        }
        mGuestView.setOnClickListener(v -> guestLogin(mActivity, this));
        mPhoneView.setOnClickListener(v -> phoneLogin(mActivity, this));
        mEmailView.setOnClickListener(v -> emailLogin(mActivity, this));
        // 24 and 25 are the server login types that ConvertUtil maps to google and facebook.
        mGoogleView.setOnClickListener(v -> thirdAuth(mActivity, this, 24));
        mFacebookView.setOnClickListener(v -> thirdAuth(mActivity, this, 25));
        mMigrationCodeView.setOnClickListener(v -> migrationCodeLogin(mActivity, this));
        mShareCodeView.setOnClickListener(v -> shareCodeLogin(mActivity, this));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
