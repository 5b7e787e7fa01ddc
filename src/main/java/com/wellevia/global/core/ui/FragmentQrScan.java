/*
 * QR-code scan screen. The scanner view runs with the fragment's resume and pause. The first
 * decoded text goes to the session's IQrScanResultCallback, which is removed from the session at
 * that moment, and then the screen closes.
 */
package com.wellevia.global.core.ui;

import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.ui.BaseFragment;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkSessionManager;

import standin.QrScannerView;

/**
 * The QR-code scan screen, shown see-through in ActivityPhone; it reports to the session's
 * IQrScanResultCallback: the first code the camera reads.
 */
public class FragmentQrScan extends BaseFragment {

    @ViewMapping(type = "id", str_ID = "global_qr_scan_view")
    private QrScannerView mScanView;

    @Override
    protected String getLayoutId() {
        return "global_fragment_qr_scan";
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitView() {
        // decodeSingle is given one handler that both reports the text and closes the screen.
        mScanView.decodeSingle(text -> {
            // Without a registered callback the text is dropped, and the screen still closes.
            IGlobalSdkAPICallback.IQrScanResultCallback callback = takeCallback();
            if (callback != null) {
                callback.onSuccess(text);
            }
            finishSelf();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner starts only after the fragment has resumed, and it stops before the fragment
        // pauses.
        mScanView.resume();
    }

    @Override
    public void onPause() {
        mScanView.pause();
        super.onPause();
    }

    /**
     * The game hears one outcome per scan, so the session lets go of its callback.
     */
    private IGlobalSdkAPICallback.IQrScanResultCallback takeCallback() {
        // Reading and then clearing the callback makes any later call find null.
        IGlobalSdkAPICallback.IQrScanResultCallback callback = SdkSessionManager.getInstance().getQrScanCallback();
        SdkSessionManager.getInstance().setQrScanCallback(null);
        return callback;
    }
}
