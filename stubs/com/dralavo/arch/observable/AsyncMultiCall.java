// Replacement for the in-house arch library (not served), written from its callers: a call that answers with a stream of values.
package com.dralavo.arch.observable;

/**
 * Started by enqueue, which reports any number of values, then completion or one error;
 * cancel stops a call under way.
 */
public interface AsyncMultiCall<T> {

    void enqueue(Callback<T> callback);

    void cancel();

    interface Callback<T> {
        void onNext(T value);

        void onComplete();

        void onError(Throwable error);
    }
}
