package com.duowan.bi.utils.httpfallback;

import com.duowan.bi.utils.HttpClientHolder;

import java.util.Arrays;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * The client used after a TLS handshake failed: it also offers the older, compatible TLS
 * settings.
 */
public class FallbackOkHttpProvider {
    private static final FallbackOkHttpProvider instance = new FallbackOkHttpProvider();

    private final OkHttpClient client = HttpClientHolder.getOkHttpClient().newBuilder()
            .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
            .build();

    public static FallbackOkHttpProvider getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
