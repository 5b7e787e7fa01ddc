/*
 * Runs a stack of SDK screens inside one activity. showFragment() builds a screen by reflection,
 * records the screen it replaces when asked, and swaps the new one into the content frame.
 * goBack() pops the last record and shows a fresh instance of it. The stack holds classes and
 * bundles, not fragment objects, so a screen's view state is rebuilt when it is returned to. Back
 * presses go to the current screen, whose default action is goBack().
 */
package com.wellevia.global.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;

/**
 * Hosts the SDK's screens, one BaseFragment at a time, in the activity's content frame. The
 * screens below the current one are kept with the bundle each was shown with, for going back.
 */
public abstract class BaseActivity extends Activity {

    protected Context mContext;

    /**
     * Screens to return to, the most recent at the end; the current screen is not in it.
     */
    private final ArrayList<Pair<Class<? extends BaseFragment>, Bundle>> mBackStack = new ArrayList<>();
    private Pair<Class<? extends BaseFragment>, Bundle> mCurrentScreen;
    private BaseFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Shows a new screen of the given class with the bundle as its arguments. With keepCurrent the
     * current screen can be gone back to; without, it is dropped.
     */
    protected void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle, boolean keepCurrent) {
        BaseFragment fragment;
        try {
            // Needs an accessible no-argument constructor; any reflective failure becomes
            // IllegalArgumentException.
            fragment = fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the screen " + fragmentClass.getName(), e);
        }
        fragment.setArguments(bundle);
        // Pushed before mCurrentScreen is overwritten. Example: with A shown, keeping it and
        // showing B gives stack [A]. Replacing B with C keeps [A] with C current, and Back then
        // returns to A.
        if (keepCurrent && mCurrentScreen != null) {
            mBackStack.add(mCurrentScreen);
        }
        mCurrentScreen = Pair.create(fragmentClass, bundle);
        mCurrentFragment = fragment;
        // Screens switch from inside their own callbacks, even after the state is saved.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Re-creates the previous screen, with the given bundle or, when it is null, with its own;
     * without a previous screen the activity closes.
     */
    void goBack(Bundle bundle) {
        if (mBackStack.isEmpty()) {
            finish();
            return;
        }
        Pair<Class<? extends BaseFragment>, Bundle> previous = mBackStack.remove(mBackStack.size() - 1);
        // false means the screen being left is dropped, not pushed, so Back does not loop between
        // two screens.
        showFragment(previous.first, bundle != null ? bundle : previous.second, false);
    }

    protected BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * System Back goes to the current screen, which decides what it does.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentFragment != null) {
            mCurrentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
