package com.wellevia.global.core.ui;

import com.wellevia.global.core.bean.LoginBean;

public class FragmentPhone {

    /**
     * The result of a phone or email login or bind.
     */
    public interface PhoneResultListener {
        void onCancel();

        void onSuccess(LoginBean loginBean);
    }
}
