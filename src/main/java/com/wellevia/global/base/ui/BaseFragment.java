/*
 * Base for SDK screens hosted by BaseActivity. The host calls onAttach, then onCreateView inflates
 * the layout found by name, fills the @ViewMapping fields, and runs onInitData and then
 * onInitView, so both can use the bound views. Navigation calls go through the host's showFragment
 * and goBack. The host must be a BaseActivity, or the cast in getHostActivity fails.
 */
package com.wellevia.global.base.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.commom.ResourceUtil;

import java.lang.reflect.Field;

/**
 * One SDK screen inside a BaseActivity. Its layout is named by getLayoutId; after inflating it,
 * the @ViewMapping fields are filled, then onInitData and onInitView run, in that order.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Switch mode that replaces the current screen, so going back skips it.
     */
    public static final int SWITCH_REPLACE = 1;

    /**
     * Set in onAttach, which runs before onCreateView, so layout and view lookups can use it.
     */
    protected Activity mActivity;

    protected abstract String getLayoutId();

    protected abstract void onInitData();

    protected void onInitView() {
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An unknown layout name resolves to 0, and inflate then throws.
        View root = inflater.inflate(ResourceUtil.getLayoutId(mActivity, getLayoutId()), container, false);
        mapViews(root);
        onInitData();
        onInitView();
        return root;
    }

    private void mapViews(View root) {
        // Walks from the concrete class up to, but not into, BaseFragment, so annotated fields in
        // intermediate screen classes are bound too.
        for (Class<?> type = getClass(); type != BaseFragment.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                // Resolved against the activity's package; a missing name gives 0, so no view is
                // found.
                View view = root.findViewById(ResourceUtil.getId(mActivity, mapping.str_ID(), mapping.type()));
                if (view == null) {
                    throw new IllegalStateException("No view " + mapping.str_ID() + " in " + getLayoutId());
                }
                // Lets private fields be set. The field's type must accept the found view, or
                // set() throws IllegalArgumentException, which is not caught here.
                field.setAccessible(true);
                try {
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private BaseActivity getHostActivity() {
        return (BaseActivity) mActivity;
    }

    /**
     * Shows the screen of the given class in the same activity; Back returns here.
     */
    public void switchFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        getHostActivity().showFragment(fragmentClass, bundle, true);
    }

    /**
     * With SWITCH_REPLACE this screen is replaced: going back from the new one skips it.
     */
    protected void switchFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle, int mode) {
        // Any mode other than SWITCH_REPLACE keeps this screen on the stack.
        getHostActivity().showFragment(fragmentClass, bundle, mode != SWITCH_REPLACE);
    }

    /**
     * The bundle this screen was opened with; an empty one when it was opened without.
     */
    protected Bundle getPreviousBundle() {
        // The empty bundle is new on each call and is not stored, so writes to it are lost.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    /**
     * Back to the previous screen with its own bundle; closes the activity at the first screen.
     */
    protected void goBack() {
        getHostActivity().goBack(null);
    }

    /**
     * Back to the previous screen, re-created with the given bundle.
     */
    protected void goBack(Bundle bundle) {
        getHostActivity().goBack(bundle);
    }

    /**
     * Ends the screen's flow: the host activity closes.
     */
    protected void finishSelf() {
        mActivity.finish();
    }

    /**
     * Called by BaseActivity on system Back; subclasses override it to handle Back differently.
     */
    public void onBackPressed() {
        goBack();
    }
}
