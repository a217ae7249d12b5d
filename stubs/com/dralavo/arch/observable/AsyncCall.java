// Replacement for the in-house arch library (not served), written from its callers: a call that answers once, asynchronously.
package com.dralavo.arch.observable;

/**
 * Started by enqueue, which reports exactly one success or one failure to the callback;
 * cancel stops a call under way.
 */
public interface AsyncCall<T> {

    void enqueue(Callback<T> callback);

    void cancel();

    interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }
}
