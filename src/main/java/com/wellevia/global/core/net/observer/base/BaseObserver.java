/*
 * Adapts one NetApi request stream to two callbacks that a subclass implements. The stream emits a
 * single BaseResponse and completes, or fails with an exception. onNext splits answers by code,
 * and onError(Throwable) maps a failure to NETWORK_ERROR, so each request ends in exactly one of
 * onSuccess or onError.
 */
package com.wellevia.global.core.net.observer.base;

import android.content.Context;

import com.wellevia.global.base.utils.Logger2;
import com.wellevia.global.core.net.BaseResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hears one request of NetApi on the main thread: onSuccess with the answer's data (which may be
 * null), or onError with the server's code and message, or NETWORK_ERROR when no answer came.
 */
public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    /**
     * No answer: no connection, a timeout or an answer that cannot be read.
     */
    public static final int NETWORK_ERROR = -1;

    /**
     * Kept for the life of the request; subclasses use it as the log tag and pass it on.
     */
    protected Context mContext;

    protected BaseObserver(Context context) {
        mContext = context;
    }

    /**
     * Names the request's origin in the log, e.g. the calling screen's toString().
     */
    protected abstract String setTag();

    protected abstract void onSuccess(T data);

    protected abstract void onError(int code, String msg);

    @Override
    public void onSubscribe(Disposable disposable) {
        // onSubscribe runs on the thread that called NetApi, before the request starts.
        Logger2.debug("---Net--- request from " + setTag());
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // Only code 0 counts as success; any other code, negative ones included, goes to onError
        // with the server's message.
        if (response.getCode() == 0) {
            onSuccess(response.getData());
        } else {
            Logger2.warn("---Net--- " + setTag() + " answered " + response.getCode() + " " + response.getMsg());
            onError(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger2.error("---Net--- " + setTag() + " no answer: " + e);
        // String.valueOf turns a null exception message into the text "null", so msg is never null
        // on this path.
        onError(NETWORK_ERROR, String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
