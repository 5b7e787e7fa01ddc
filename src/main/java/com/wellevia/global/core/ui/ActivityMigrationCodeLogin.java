/*
 * Shows one input screen for both kinds of code, with the title and the server call chosen by the
 * type extra. login trims the entered code and refuses an empty one. It then optionally shows a
 * progress dialog and sends the code to the matching NetApi call through a BaseObserver that
 * reports to the session's MCodeLoginListener. Success and cancel close the screen. A server
 * failure keeps it open for another try, and each failure is reported. The listener is read from
 * the session at each result, so it must be set before the screen starts, as LoginLauncher does.
 */
package com.wellevia.global.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.manager.SdkSessionManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.BaseObserver;
import com.wellevia.global.core.ui.base.BaseLanguageActivity;
import com.wellevia.global.core.utils.DialogUtil;

/**
 * Logs in with a code the player enters: an account's migration code (type 13) or a share code
 * (type 18). The session's MCodeLoginListener hears the account, each failure of the server, or
 * the cancel.
 */
public class ActivityMigrationCodeLogin extends BaseLanguageActivity {

    /**
     * These values travel in the intent; any type other than TYPE_SHARE_CODE is treated as a
     * migration code.
     */
    public static final int TYPE_MIGRATION_CODE = 13;
    public static final int TYPE_SHARE_CODE = 18;
    private static final String EXTRA_TYPE = "migration_code_login_type";
    private static final String EXTRA_SHOW_LOADING = "migration_code_login_show_loading";

    private EditText mCodeView;

    /**
     * The result of a migration-code or share-code login.
     */
    public interface MCodeLoginListener {
        void onSuccess(LoginBean loginBean);

        void onFail(int code, String msg);

        void onCancel();
    }

    /**
     * showLoading: a progress dialog while the code is checked.
     */
    public static Intent getIntent(Context context, int type, boolean showLoading) {
        return new Intent(context, ActivityMigrationCodeLogin.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_SHOW_LOADING, showLoading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "global_activity_migration_code_login"));
        // A missing extra defaults to TYPE_MIGRATION_CODE.
        final int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MIGRATION_CODE);
        TextView title = findViewById(ResourceUtil.getViewId(this, "global_migration_code_title"));
        title.setText(ResourceUtil.getString(this, type == TYPE_SHARE_CODE ? "global_lib_share_code_login" : "global_lib_migration_code_login"));
        mCodeView = findViewById(ResourceUtil.getViewId(this, "global_migration_code_edit"));
        TextView cancel = findViewById(ResourceUtil.getViewId(this, "global_migration_code_cancel"));
        cancel.setText(ResourceUtil.getString(this, "global_lib_create_cancel"));
        // Cancel goes through onBackPressed, so the button and the back key both report onCancel
        // and close the screen.
        cancel.setOnClickListener(v -> onBackPressed());
        TextView ensure = findViewById(ResourceUtil.getViewId(this, "global_migration_code_ensure"));
        ensure.setText(ResourceUtil.getString(this, "global_lib_login"));
        ensure.setOnClickListener(v -> login(type));
    }

    private void login(int type) {
        // Trimmed, so a code of only spaces counts as empty and never reaches the server.
        String code = mCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(ResourceUtil.getString(this, "global_lib_code_hint"));
            return;
        }
        // Null when no loading was asked for; dismiss skips null, so both result paths can call it
        // unconditionally.
        final Dialog loading = getIntent().getBooleanExtra(EXTRA_SHOW_LOADING, false) ? DialogUtil.showLoading(this) : null;
        BaseObserver<LoginBean> observer = new BaseObserver<LoginBean>(this) {
            @Override
            protected String setTag() {
                // The tag is this activity instance's own string.
                return ActivityMigrationCodeLogin.this.toString();
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                dismiss(loading);
                // The listener hears the account before finish() closes the screen.
                SdkSessionManager.getInstance().getMCodeLoginListener().onSuccess(loginBean);
                finish();
            }

            @Override
            protected void onError(int code, String msg) {
                dismiss(loading);
                // NETWORK_ERROR shows a general hint instead of the message, but the listener
                // still gets the original code and message.
                ToastUtil.show(code == NETWORK_ERROR ? ResourceUtil.getString(mContext, "global_lib_warm_prompt_hint") : msg);
                // The screen stays open after a failure, so repeated tries can each report onFail
                // before a final success or cancel.
                SdkSessionManager.getInstance().getMCodeLoginListener().onFail(code, msg);
            }
        };
        if (type == TYPE_SHARE_CODE) {
            NetApi.loginByShareCode(this, code, observer);
        } else {
            NetApi.loginByMigrationCode(this, code, observer);
        }
    }

    private static void dismiss(Dialog loading) {
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        SdkSessionManager.getInstance().getMCodeLoginListener().onCancel();
        finish();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
    }
}
