/*
 * Holds one server answer as Gson fills it through its fields; an answer without a code field
 * keeps the default 0, which BaseObserver treats as success.
 */
package com.wellevia.global.core.net;

/**
 * Every answer of the SDK's server: code 0 and the data on success, else the server's error code
 * and message.
 */
public class BaseResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
