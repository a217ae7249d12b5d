package com.yy.network.wup;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

final class ResultTransformer implements ObservableTransformer<WupResponse, WupResponse> {

    @Override
    public ObservableSource<WupResponse> apply(Observable<WupResponse> upstream) {
        // Any upstream error becomes an empty completion, so subscribers never receive onError.
        // Items pass through the main thread and are observed on the main thread.
        Observable<WupResponse> observable = upstream
                .observeOn(AndroidSchedulers.mainThread())

                // errors end the stream without emitting
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends WupResponse>>() {
                    @Override
                    public ObservableSource<? extends WupResponse> apply(Throwable throwable) throws Exception {
                        return Observable.empty();
                    }
                })

                .observeOn(AndroidSchedulers.mainThread());

        return observable;
    }
}
