// Stand-in for the maker's async-call helpers (not served), written from their callers: a multi-result async call as an Observable, cancelled when the subscriber goes away.
package com.dralavo.arch.observable;

import io.reactivex.Observable;

public final class AsyncMultiCallObservable {
    private AsyncMultiCallObservable() {
    }

    public static <T> Observable<T> create(AsyncMultiCall<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            call.enqueue(new AsyncMultiCall.Callback<T>() {
                @Override
                public void onNext(T result) {
                    emitter.onNext(result);
                }

                @Override
                public void onComplete() {
                    emitter.onComplete();
                }

                @Override
                public void onError(Throwable error) {
                    emitter.tryOnError(error);
                }
            });
        });
    }
}
