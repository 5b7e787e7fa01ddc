package com.wellevia.global.core.ui;

import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.core.bean.LoginBean;

public abstract class FragmentPhone extends BaseFragment {

    /**
     * The result of a phone or email login or bind.
     */
    public interface PhoneResultListener {
        void onCancel();

        void onSuccess(LoginBean loginBean);
    }
}
