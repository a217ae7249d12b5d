package com.yy.bi.retrofithttpclient.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The end of an HTTP task: its result, or why it failed. As an Observer it takes the task's
 * Observable: its value goes to onSuccess, its error to onFailure. A download also tells it its
 * progress (total and current bytes), and a batch each file's own end.
 */
public abstract class HttpCallback<T> implements Observer<T> {
    private Object tag;
    private String url;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable throwable);

    public void setTag(Object tag) {
        this.tag = tag;
    }

    // the tag given with setTag, else the url given with setUrl
    public Object getTag() {
        return tag != null ? tag : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void onProgress(Object tag, long total, long current) {
    }

    public void onItemSuccess(Object tag, T item) {
    }

    public void onItemFailure(Object tag, Throwable e) {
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
