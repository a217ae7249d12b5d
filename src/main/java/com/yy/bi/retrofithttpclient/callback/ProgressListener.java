package com.yy.bi.retrofithttpclient.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hears a batch of downloads: how much of the whole is done (0 to 1), then its result or why it
 * failed. As an Observer it takes the batch's Observable.
 */
public abstract class ProgressListener<T> implements Observer<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable e);

    public void onTotalProgress(float progress) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }
}
