/*
 * Shows the session's privacy text and a link to its terms page. When the session has no terms
 * address, the link is hidden. Agree clears the session's LegalTermsCallback before it closes the
 * screen and calls that callback.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.core.bean.PrivacyContentBean;
import com.wellevia.global.core.manager.SdkSessionManager;

/**
 * The config's privacy content and a link to its terms page; Agree tells the session's
 * LegalTermsCallback and closes the screen.
 */
public class FragmentLegalTerms extends BaseFragment {

    @ViewMapping(type = "id", str_ID = "global_legal_terms_content")
    private TextView mContentView;
    @ViewMapping(type = "id", str_ID = "global_legal_terms_link")
    private TextView mTermsView;
    @ViewMapping(type = "id", str_ID = "global_legal_terms_agree")
    private View mAgreeView;

    public interface LegalTermsCallback {
        void onAgreed();
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_legal_terms";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        final SdkSessionManager session = SdkSessionManager.getInstance();
        PrivacyContentBean privacy = session.getPrivacyContent();
        // Without privacy content the text view keeps whatever the layout gives it.
        if (privacy != null) {
            mContentView.setText(privacy.getContent());
        }
        // The link is hidden when there is no address, so FragmentTitleWebView is never opened
        // with an empty one.
        if (TextUtils.isEmpty(session.getTermsUrl())) {
            mTermsView.setVisibility(View.GONE);
        } else {
            mTermsView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // FragmentTitleWebView reads this type from the bundle to know that it should load
                // the terms address.
                bundle.putInt(FragmentTitleWebView.KEY_SHOW_TYPE, FragmentTitleWebView.SHOW_TERMS);
                switchFragment(FragmentTitleWebView.class, bundle);
            });
        }
        mAgreeView.setOnClickListener(v -> {
            // The callback is taken into a local and cleared in the session first. A second tap,
            // or a later screen, then finds null, and the game hears onAgreed only once.
            LegalTermsCallback callback = session.getLegalTermsCallback();
            session.setLegalTermsCallback(null);
            finishSelf();
            if (callback != null) {
                callback.onAgreed();
            }
        });
    }
}
