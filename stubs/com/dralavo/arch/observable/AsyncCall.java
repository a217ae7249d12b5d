// Stand-in for the maker's async-call helpers (not served), written from their callers: a call that answers once, success or failure.
package com.dralavo.arch.observable;

public interface AsyncCall<T> {
    interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }

    void enqueue(Callback<T> callback);

    void cancel();
}
