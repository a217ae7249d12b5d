/*
 * Asynchronous data requests by integer id, with or without an extra long parameter, or by string
 * key, answered through Callback, plus one Rx variant.
 */
package com.bi.baseapi.service;

import io.reactivex.Observable;

public interface IMusicWupDataService extends IBaseService {

    /**
     * 带额外参数的请求.
     */
    void fetchByIdAsync(int id, long param, Callback callback);

    /**
     * 带额外参数的请求.
     */
    void fetchByIdAt(int id, long param, Callback callback);

    void fetchById(int id, Callback callback);

    void fetchByKey(String key, Callback callback);

    /**
     * Rx的请求
     */
    Observable<Object> fetchObservable(long param);

    /**
     * Callback is generic, but the fetch methods take it raw, so each caller decides the result
     * type.
     */
    interface Callback<T> {
        void onSuccess(T musicWupRspData);
        void onError(Throwable e);
    }
}
