package com.yy.bimodule.music.net.callback;

/**
 * The answer of a music search: a result, or an error (the request failed) or a failure (the server refused it).
 * Nothing is answered once the asker is cancelled.
 */
public interface SearchResultCallback<T> {

    boolean isCanceled();

    void onError(int errorCode, String message, boolean usingCache);

    void onFail(int errorCode, String msg, boolean usingCache);

    void onSuccess(int totalPage, T result, boolean usingCache);
}
