/*
 * Stand-in for the camera QR scanner's view, as there is no camera here: the camera sees the code
 * its caller put in view with showCode. While the view is resumed, a pending decodeSingle hears
 * that code's text once, on the main looper.
 */
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QrScannerView extends FrameLayout {
    private static String sCodeInView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback mCallback;
    private boolean mResumed;

    public QrScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text of the code held in front of the camera; null for none. */
    public static void showCode(String text) {
        sCodeInView = text;
    }

    public void decodeSingle(Callback callback) {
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
            Callback callback = mCallback;
            mCallback = null;
            if (callback != null) {
                callback.onCode(code);
            }
        });
    }

    public interface Callback {
        void onCode(String text);
    }
}
