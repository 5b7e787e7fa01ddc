package com.wellevia.global.core.ui;

import com.wellevia.global.base.ui.BaseFragment;

/**
 * The QR-code scan screen, shown see-through in ActivityPhone; it reports to the session's
 * IQrScanResultCallback.
 */
public abstract class FragmentQrScan extends BaseFragment {
}
