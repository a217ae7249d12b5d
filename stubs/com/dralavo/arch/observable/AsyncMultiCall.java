// Stand-in for the maker's async-call helpers (not served), written from their callers: a call that answers with several results, then completes or fails.
package com.dralavo.arch.observable;

public interface AsyncMultiCall<T> {
    interface Callback<T> {
        void onNext(T result);

        void onComplete();

        void onError(Throwable error);
    }

    void enqueue(Callback<T> callback);

    void cancel();
}
