/*
 * Process-wide singleton that passes every IVenusConfig property through to the config installed
 * by setConfig. Until setConfig is called, the nullable values read null and logging stays off.
 */
package com.midaza.venus.config

import android.content.Context
import com.dralavo.arch.repository.CacheFactory
import com.bralevex.vfly.config.IVenusConfig
import okhttp3.OkHttpClient
import retrofit2.RetrofitEx

internal object VenusConfigHolder : IVenusConfig {
    private var config: IVenusConfig? = null

    fun setConfig(config: IVenusConfig) {
        this.config = config
    }

    override val context: Context
        get() = config?.context!!
    override val okHttpClient: OkHttpClient?
        get() = config?.okHttpClient
    override val wupRetrofitEx: RetrofitEx?
        get() = config?.wupRetrofitEx
    override val wupCacheFactory: CacheFactory?
        get() = config?.wupCacheFactory
    override val phpRetrofitEx: RetrofitEx?
        get() = config?.phpRetrofitEx
    override val phpCacheFactory: CacheFactory?
        get() = config?.phpCacheFactory
    override val venusResVersion: String?
        get() = config?.venusResVersion

    override fun logPrintEnable(): Boolean {
        // Falls back to false when no config is set.
        return config?.logPrintEnable() ?: false
    }
}
