/*
 * Adapts an RxJava Observer into success and failure callbacks with an optional progress hook.
 * onNext forwards to onSuccess and onError forwards to onFailure, while onComplete and the
 * two-argument onSuccess do nothing unless overridden.
 */
package com.yy.flowimage.videocompose.export;

import io.reactivex.Observer;

import java.util.Map;

/**
 * 导出视频监听
 */
public abstract class ExportObserver<T> implements Observer<T> {

    public void onProgress(int progress) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(final T result) {
        onSuccess(result);
    }

    @Override
    public void onError(final Throwable t) {
        onFailure(t);
    }

    public abstract void onSuccess(final T result);

    public void onSuccess(final T result, Map<String, String> extraInfo) {

    }

    public abstract void onFailure(final Throwable e);


}
