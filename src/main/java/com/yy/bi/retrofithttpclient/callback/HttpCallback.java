package com.yy.bi.retrofithttpclient.callback;

/**
 * The end of an HTTP task: its result, or why it failed.
 */
public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
