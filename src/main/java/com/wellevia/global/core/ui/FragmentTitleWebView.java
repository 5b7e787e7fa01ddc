package com.wellevia.global.core.ui;

import com.wellevia.global.base.ui.BaseFragment;

/**
 * A title bar over a web page; "webview_show_type" 1002 shows the terms page of the config.
 */
public abstract class FragmentTitleWebView extends BaseFragment {
}
