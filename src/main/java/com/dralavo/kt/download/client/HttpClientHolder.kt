/*
 * Holds one shared OkHttp client whose connect, write and read timeouts are each 60 seconds.
 */
package com.dralavo.kt.download.client

import okhttp3.OkHttpClient

import java.util.concurrent.TimeUnit

object HttpClientHolder {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
}
