/*
 * Builds the request pipeline once, in the constructor. A valid remote result is cached. On any
 * error, failed validation included, the cached copy is returned, or the error is rethrown wrapped
 * if there is none. fetchRemote therefore runs before any subclass fields are set.
 */
package com.bi.minivideo.main.camera.edit.repo;

import com.bi.basesdk.http.HttpResult;

import io.reactivex.Observable;

public abstract class RemoteFetch<R extends HttpResult> {
    private Observable<R> result;

    public RemoteFetch() {
        result = fetchRemote()
                .map(HttpResultChecker.instance)
                .doOnNext((r) -> saveToCache((R) r))
                .onErrorReturn((error) -> {
                    HttpResult target = restoreFromCache();
                    if (target == null) {
                        throw new RuntimeException((Throwable) error);
                    }
                    return (R) target;
                });
    }

    public Observable<R> observe() {
        return result;
    }

    protected abstract Observable<R> fetchRemote();

    protected abstract void saveToCache(R result);

    protected abstract R restoreFromCache();
}
