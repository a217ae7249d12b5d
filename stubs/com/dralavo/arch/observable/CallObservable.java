// Stand-in for the maker's async-call helpers (not served), written from their callers: an async call as an Observable, cancelled when the subscriber goes away.
package com.dralavo.arch.observable;

import io.reactivex.Observable;

public final class CallObservable {
    private CallObservable() {
    }

    public static <T> Observable<T> create(AsyncCall<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            call.enqueue(new AsyncCall.Callback<T>() {
                @Override
                public void onSuccess(T result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Throwable error) {
                    emitter.tryOnError(error);
                }
            });
        });
    }

    public static <T> Observable<T> create(AsyncMultiCall<T> call) {
        return AsyncMultiCallObservable.create(call);
    }
}
