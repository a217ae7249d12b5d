package com.duowan.bi.utils.http;

import com.duowan.bi.utils.HttpClientHolder;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client of the account API.
 */
public class OkHttpProvider {

    public static OkHttpClient getClient() {
        return HttpClientHolder.getOkHttpClient();
    }
}
