/*
 * Wraps a caller's activity-detail callback so that every failure, page action or close first sets
 * the session's overseas flag in SdkSessionManager back to false, then passes the same arguments
 * on to the wrapped callback.
 */
package com.wellevia.global.core.decorator;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkSessionManager;

public class ActivityDetailCallbackDecorator implements IGlobalSdkAPICallback.IGetActivityDetailCallback {
    /**
     * May be null; the overseas flag is still cleared on each event even when there is no callback
     * to forward to.
     */
    private IGlobalSdkAPICallback.IGetActivityDetailCallback delegate;

    public ActivityDetailCallbackDecorator(IGlobalSdkAPICallback.IGetActivityDetailCallback delegate) {
        this.delegate = delegate;
    }

    private void clearOverseasFlag() {
        SdkSessionManager.getInstance().setOverseas(false);
    }

    @Override
    public void onFail(int code, String msg) {
        clearOverseasFlag();
        if (delegate != null) {
            delegate.onFail(code, msg);
        }
    }

    @Override
    public void onJsAction(String action) {
        clearOverseasFlag();
        if (delegate != null) {
            delegate.onJsAction(action);
        }
    }

    @Override
    public void onWebClose() {
        clearOverseasFlag();
        if (delegate != null) {
            delegate.onWebClose();
        }
    }
}
