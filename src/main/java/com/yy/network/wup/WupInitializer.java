/*
 * Keeps the client, creates a new WupCache and hands both to a new WupNetObservable. Each call
 * replaces the earlier client and cache.
 */
package com.yy.network.wup;

import okhttp3.OkHttpClient;

/**
 * 协议请求开放初始化类<p>
 *
 */
public class WupInitializer {

    private static OkHttpClient httpClient;
    private static WupCache cache;


    /**
     * 设置框架内部默认的httpClient对象
     *
     * @param client 传入的Client对象
     */
    public static void initialize(OkHttpClient client) {
        WupInitializer.httpClient = client;
        cache = new WupCache();
        new WupNetObservable(httpClient,cache);
    }

}
