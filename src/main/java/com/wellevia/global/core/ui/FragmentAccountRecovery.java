package com.wellevia.global.core.ui;

import com.wellevia.global.base.ui.BaseFragment;

/**
 * Offers to restore an account waiting for deletion: "recovery_account_hint_text",
 * "recovery_account_uid", "recovery_account_token" and "recovery_account_from_ui".
 */
public abstract class FragmentAccountRecovery extends BaseFragment {
}
