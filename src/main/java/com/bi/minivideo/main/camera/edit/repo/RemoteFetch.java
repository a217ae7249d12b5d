package com.bi.minivideo.main.camera.edit.repo;

import com.bi.basesdk.http.HttpResult;

import io.reactivex.e_2;

public abstract class RemoteFetch<R extends HttpResult> {
    private e_2<R> result;

    public RemoteFetch() {
        result = fetchRemote()
                .map(HttpResultChecker.instance)
                .doOnNext((r) -> saveToCache((R) r))
                .onErrorReturn((error) -> {
                    HttpResult target = restoreFromCache();
                    if (target == null) {
                        throw new RuntimeException(error);
                    }
                    return (R) target;
                });
    }

    public e_2<R> observe() {
        return result;
    }

    protected abstract e_2<R> fetchRemote();

    protected abstract void saveToCache(R result);

    protected abstract R restoreFromCache();
}
