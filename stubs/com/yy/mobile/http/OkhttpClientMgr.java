// Replacement for the YY mobile HTTP client holder (not served), written from its callers.
package com.yy.mobile.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The one OkHttpClient the app shares. */
public final class OkhttpClientMgr {
    private static final OkhttpClientMgr INSTANCE = new OkhttpClientMgr();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private OkhttpClientMgr() {
    }

    public static OkhttpClientMgr getIns() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** The type names the caller's use (2 HTTP API, 3 images, 4 REST services, 7 QUIC); every type shares the one client. */
    public OkHttpClient getOkHttpClient(int type) {
        return client;
    }
}
