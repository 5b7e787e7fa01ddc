package com.wellevia.global.core.ui;

public class FragmentLegalTerms {

    public interface LegalTermsCallback {
        void onAgreed();
    }
}
