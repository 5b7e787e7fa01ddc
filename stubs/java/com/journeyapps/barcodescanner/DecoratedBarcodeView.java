/*
 * Stand-in for the camera barcode scanner's view (com.journeyapps.barcodescanner), as there is no
 * camera here: the camera sees the code its caller put in view with showCode. While the view is
 * resumed, a pending decodeSingle hears that code once, on the main looper.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DecoratedBarcodeView extends FrameLayout {
    private static String sCodeInView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BarcodeCallback mCallback;
    private boolean mResumed;

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text of the code held in front of the camera; null for none. */
    public static void showCode(String text) {
        sCodeInView = text;
    }

    public void decodeSingle(BarcodeCallback callback) {
        mCallback = callback;
        scan();
    }

    public void resume() {
        mResumed = true;
        scan();
    }

    public void pause() {
        mResumed = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void scan() {
        final String code = sCodeInView;
        if (!mResumed || mCallback == null || code == null) {
            return;
        }
        mHandler.post(() -> {
            BarcodeCallback callback = mCallback;
            mCallback = null;
            if (callback != null) {
                callback.barcodeResult(new BarcodeResult(code));
            }
        });
    }
}
