/*
 * Base for yes-or-no screens on a single shared layout. onInitView calls the subclass's setUpView
 * once the views are bound, and the subclass fills the texts and listeners through the three
 * setters. The setters only work from setUpView on, after the mapped views exist.
 */
package com.wellevia.global.core.ui.base;

import android.view.View;
import android.widget.TextView;

import com.wellevia.global.base.annotaion.ViewMapping;

/**
 * A question with a title, a text, a Cancel button and a confirm button. setUpView fills them.
 */
public abstract class BaseConfirmFragment extends BaseLanguageFragment {

    @ViewMapping(type = "id", str_ID = "global_confirm_title")
    private TextView mTitleView;
    @ViewMapping(type = "id", str_ID = "global_confirm_content")
    private TextView mContentView;
    @ViewMapping(type = "id", str_ID = "global_confirm_cancel")
    private TextView mCancelView;
    @ViewMapping(type = "id", str_ID = "global_confirm_ensure")
    private TextView mConfirmView;

    @Override
    protected String getLayoutId() {
        return "global_fragment_confirm";
    }

    @Override
    protected void onInitView() {
        // The parent's view setup runs before the subclass fills anything in.
        super.onInitView();
        setUpView();
    }

    /**
     * Subclasses call setConfirm and the two listener setters here.
     */
    protected abstract void setUpView();

    /**
     * The cancel button's text is not set here; it keeps the layout's own label.
     */
    protected void setConfirm(String title, String content, String confirmText) {
        mTitleView.setText(title);
        mContentView.setText(content);
        mConfirmView.setText(confirmText);
    }

    protected void setCancelListener(View.OnClickListener listener) {
        mCancelView.setOnClickListener(listener);
    }

    protected void setConfirmListener(View.OnClickListener listener) {
        mConfirmView.setOnClickListener(listener);
    }
}
