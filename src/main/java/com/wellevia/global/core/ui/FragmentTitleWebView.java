/*
 * A web page under a title bar. The bundle's show type chooses what to load, and only the terms
 * type loads anything, using the session's terms address. The back key and the back arrow first
 * step back through the page history and then leave the screen; close leaves at once.
 */
package com.wellevia.global.core.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.base.ui.view.SdkHeadTitleView;
import com.wellevia.global.core.manager.SdkSessionManager;

/**
 * A title bar over a web page; "webview_show_type" 1002 shows the terms page of the config.
 */
public class FragmentTitleWebView extends BaseFragment {

    public static final String KEY_SHOW_TYPE = "webview_show_type";
    /**
     * The only show type handled; any other value leaves the title and the page empty.
     */
    public static final int SHOW_TERMS = 1002;

    @ViewMapping(type = "id", str_ID = "global_web_title")
    private SdkHeadTitleView mTitleView;
    @ViewMapping(type = "id", str_ID = "global_web_view")
    private WebView mWebView;

    @Override
    protected String getLayoutId() {
        return "global_fragment_title_web_view";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        mTitleView.setLeftVisibility(View.VISIBLE);
        mTitleView.setRightVisibility(View.VISIBLE);
        mTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // Back goes through the same history logic as the device's back key.
                onBackPressed();
            }

            @Override
            public void clickNavClose() {
                // Close skips the page history and ends the screen at once.
                finishSelf();
            }
        });
        // Links open in this view, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // getInt gives 0 when the key is missing, so opening without a bundle type shows nothing.
        if (getPreviousBundle().getInt(KEY_SHOW_TYPE) == SHOW_TERMS) {
            mTitleView.setTitleText(ResourceUtil.getString(mActivity, "global_lib_terms_title"));
            mWebView.loadUrl(SdkSessionManager.getInstance().getTermsUrl());
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the pages visited before leaving the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            goBack();
        }
    }
}
