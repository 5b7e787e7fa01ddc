/*
 * Builds intents that name a BaseFragment class and its arguments bundle, and on creation shows
 * that fragment. ActivityPhone reuses createIntent and getScreenBundle with its own host class.
 * When the language changes, the front fragment is told only if it is a BaseLanguageFragment.
 */
package com.wellevia.global.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.core.ui.base.BaseLanguageActivity;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;

/**
 * Hosts the SDK's login screens: it opens on the screen its intent names, with the intent's
 * bundle as that screen's arguments.
 */
public class ActivityLogin extends BaseLanguageActivity {

    private static final String EXTRA_FRAGMENT = "activity_login_fragment";
    private static final String EXTRA_BUNDLE = "activity_login_bundle";

    public static Intent getIntent(Context context, Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        return createIntent(context, ActivityLogin.class, fragmentClass, bundle);
    }

    static Intent createIntent(Context context, Class<? extends ActivityLogin> host,
                               Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, host);
        // A Class is Serializable, so it travels as an extra and is read back with
        // getSerializableExtra in onCreate.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        // bundle may be null, and getScreenBundle then returns null.
        intent.putExtra(EXTRA_BUNDLE, bundle);
        // Outside an activity, an activity can only be started in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Reads only the intent, so it works before super.onCreate; ActivityPhone relies on that to
     * pick its theme.
     */
    protected Bundle getScreenBundle() {
        return getIntent().getBundleExtra(EXTRA_BUNDLE);
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast holds because createIntent only ever stores a BaseFragment class
        // under EXTRA_FRAGMENT.
        showFragment((Class<? extends BaseFragment>) getIntent().getSerializableExtra(EXTRA_FRAGMENT),
                getScreenBundle(), false);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        if (getCurrentFragment() instanceof BaseLanguageFragment) {
            ((BaseLanguageFragment) getCurrentFragment()).onLanguageChanged(context);
        }
    }
}
