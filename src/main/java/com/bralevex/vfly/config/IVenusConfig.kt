/*
 * Settings a host supplies to the Venus code: an Android context, an optional HTTP client,
 * Retrofit and cache factories, a resource version and a logging switch.
 */
package com.bralevex.vfly.config

import android.content.Context
import com.dralavo.arch.repository.CacheFactory
import okhttp3.OkHttpClient
import retrofit2.RetrofitEx

interface IVenusConfig {
    val context: Context
    val okHttpClient: OkHttpClient?
    val wupRetrofitEx: RetrofitEx?
    val wupCacheFactory: CacheFactory?
    val phpRetrofitEx: RetrofitEx?
    val phpCacheFactory: CacheFactory?
    val venusResVersion: String?

    fun logPrintEnable(): Boolean
}
