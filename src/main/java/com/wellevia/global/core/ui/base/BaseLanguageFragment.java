/*
 * Base for screens that redraw their texts when the SDK language changes. The host calls
 * onLanguageChanged, and the subclass's refreshViewForLanguageChanged does the work.
 */
package com.wellevia.global.core.ui.base;

import android.content.Context;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtil;
import com.wellevia.global.base.ui.BaseFragment;

/**
 * A screen in the SDK's language, told by its host when that language changes.
 */
public abstract class BaseLanguageFragment extends BaseFragment {

    protected abstract void refreshViewForLanguageChanged(Context context);

    /**
     * The host's language change, handed on to the screen.
     */
    public void onLanguageChanged(Context context) {
        refreshViewForLanguageChanged(context);
    }

    /**
     * Reloads one string resource by name into a view, for use from refreshViewForLanguageChanged.
     */
    protected void staticResUpdate(TextView textView, String stringName) {
        textView.setText(ResourceUtil.getString(mActivity, stringName));
    }
}
