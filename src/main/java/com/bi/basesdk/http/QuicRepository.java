/*
 * Repository base that passes 7 instead of BaseRepository's 4 to OkhttpClientMgr.getOkHttpClient,
 * with unchanged host handling.
 */
package com.bi.basesdk.http;

import com.yy.mobile.http.OkhttpClientMgr;

import okhttp3.OkHttpClient;

public abstract class QuicRepository<T> extends BaseRepository<T> {
    @Override
    protected OkHttpClient getOkHttpClient() {
        return OkhttpClientMgr.getIns().getOkHttpClient(7);
    }
}
