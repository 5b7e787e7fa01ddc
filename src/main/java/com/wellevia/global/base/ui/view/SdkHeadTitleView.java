/*
 * Inflates a layout named by resource into this horizontal bar and passes taps on its back and
 * close views to one listener that the screen sets. The constructor looks up the three child views
 * by resource name once and keeps them. The setters only change the title text and the visibility
 * of the two buttons.
 */
package com.wellevia.global.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.global.base.commom.ResourceUtil;

/**
 * A screen's title bar: back on the left, the title, close on the right. Back and close are
 * hidden until shown.
 */
public class SdkHeadTitleView extends LinearLayout {

    private final View mBackView;
    private final TextView mTitleView;
    private final View mCloseView;
    private ClickHeadListener mClickHeadListener;

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "global_view_head_title"), this, true);
        mBackView = findViewById(ResourceUtil.getViewId(context, "global_head_nav_back"));
        mTitleView = findViewById(ResourceUtil.getViewId(context, "global_head_title"));
        mCloseView = findViewById(ResourceUtil.getViewId(context, "global_head_nav_close"));
        mBackView.setOnClickListener(v -> {
            // The listener is read at click time, so it may be set or replaced after construction;
            // a tap while it is null does nothing.
            if (mClickHeadListener != null) {
                mClickHeadListener.clickNavBack();
            }
        });
        mCloseView.setOnClickListener(v -> {
            if (mClickHeadListener != null) {
                mClickHeadListener.clickNavClose();
            }
        });
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public void setLeftVisibility(int visibility) {
        mBackView.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        mCloseView.setVisibility(visibility);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        mClickHeadListener = listener;
    }

    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }
}
