// Replacement for the in-house common library (not served), written from its callers: the settings a host hands to the library at start.
package com.dralavo.common;

import android.content.Context;

import retrofit2.RetrofitEx;

/**
 * The host calls init once at start with its context, the identity sent with requests, and
 * the Retrofit that reaches its WUP server; before that, the getters answer null.
 */
public final class CommonConfig {
    public static final CommonConfig instance = new CommonConfig();

    private volatile Context appContext;
    private volatile RequestProxy requestProxy;
    private volatile RetrofitEx retrofit;

    private CommonConfig() {
    }

    public void init(Context context, RequestProxy requestProxy, RetrofitEx retrofit) {
        this.appContext = context.getApplicationContext();
        this.requestProxy = requestProxy;
        this.retrofit = retrofit;
    }

    public Context appContext() {
        return appContext;
    }

    public RequestProxy requestProxy() {
        return requestProxy;
    }

    public RetrofitEx retrofit() {
        return retrofit;
    }

    /** Who is asking: the values a request's ZCOMM.UserId is filled with. */
    public interface RequestProxy {
        int appId();

        long uid();

        String version();

        String guid();

        String country();
    }
}
