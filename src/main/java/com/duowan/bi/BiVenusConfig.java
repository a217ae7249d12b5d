package com.duowan.bi;

import android.content.Context;

import com.bralevex.vfly.config.IVenusConfig;
import com.dralavo.arch.repository.CacheFactory;

import okhttp3.OkHttpClient;
import retrofit2.RetrofitEx;

/**
 * What the app hands the Venus model service at start: its context, HTTP client and the Retrofits of its WUP and
 * PHP servers (the model list is read from the PHP one). No cache factory: the model list is always asked for.
 */
public class BiVenusConfig implements IVenusConfig {
    private final Context context;
    private final OkHttpClient okHttpClient;
    private final RetrofitEx wupRetrofitEx;
    private final RetrofitEx phpRetrofitEx;

    public BiVenusConfig(Context context, OkHttpClient okHttpClient, RetrofitEx wupRetrofitEx, RetrofitEx phpRetrofitEx) {
        this.context = context.getApplicationContext();
        this.okHttpClient = okHttpClient;
        this.wupRetrofitEx = wupRetrofitEx;
        this.phpRetrofitEx = phpRetrofitEx;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    @Override
    public RetrofitEx getWupRetrofitEx() {
        return wupRetrofitEx;
    }

    @Override
    public CacheFactory getWupCacheFactory() {
        return null;
    }

    @Override
    public RetrofitEx getPhpRetrofitEx() {
        return phpRetrofitEx;
    }

    @Override
    public CacheFactory getPhpCacheFactory() {
        return null;
    }

    // null: the model list of any version ("0.0.0")
    @Override
    public String getVenusResVersion() {
        return null;
    }

    @Override
    public boolean logPrintEnable() {
        return tv.athena.util.RuntimeInfo.isDebuggable;
    }
}
