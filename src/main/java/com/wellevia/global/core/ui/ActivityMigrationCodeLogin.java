package com.wellevia.global.core.ui;

import com.wellevia.global.core.bean.LoginBean;

public class ActivityMigrationCodeLogin {

    /**
     * The result of a migration-code or share-code login.
     */
    public interface MCodeLoginListener {
        void onSuccess(LoginBean loginBean);

        void onFail(int code, String msg);

        void onCancel();
    }
}
