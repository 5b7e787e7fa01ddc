package com.wellevia.global.core.ui;

import com.wellevia.global.base.ui.BaseFragment;

public abstract class FragmentLegalTerms extends BaseFragment {

    public interface LegalTermsCallback {
        void onAgreed();
    }
}
