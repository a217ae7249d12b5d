// Replacement for the in-house arch library (not served), written from its callers: an AsyncMultiCall as an RxJava Observable.
package com.dralavo.arch.observable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Each subscription enqueues the call and passes on its values, completion and error as they
 * come. Disposing cancels the call.
 */
public final class AsyncMultiCallObservable {

    private AsyncMultiCallObservable() {
    }

    public static <T> Observable<T> create(final AsyncMultiCall<T> call) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> emitter) {
                emitter.setCancellable(call::cancel);
                call.enqueue(new AsyncMultiCall.Callback<T>() {
                    @Override
                    public void onNext(T value) {
                        emitter.onNext(value);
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
            }
        });
    }
}
