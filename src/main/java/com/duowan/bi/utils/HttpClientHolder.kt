package com.duowan.bi.utils

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * The app's shared OkHttp client; its calls carry the client's identity (ClientInterceptor).
 */
object HttpClientHolder {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(ClientInterceptor())
            .build()
    }

    @JvmStatic
    fun getOkHttpClient(): OkHttpClient = client

    /**
     * Adds the client's version and platform to each request.
     */
    class ClientInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .header("dw-version", CommonUtils.getVersion())
                .header("dw-platform", "android")
                .build()
            return chain.proceed(request)
        }
    }
}
