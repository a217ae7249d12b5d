// Replacement for the in-house arch library (not served), written from its callers: an AsyncCall as an RxJava Observable.
package com.dralavo.arch.observable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Each subscription enqueues the call; its success is emitted as one value followed by
 * completion, its failure as the error. Disposing cancels the call. An AsyncMultiCall is taken
 * as AsyncMultiCallObservable takes it.
 */
public final class CallObservable {

    private CallObservable() {
    }

    public static <T> Observable<T> create(final AsyncCall<T> call) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> emitter) {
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
            }
        });
    }

    public static <T> Observable<T> create(AsyncMultiCall<T> call) {
        return AsyncMultiCallObservable.create(call);
    }
}
