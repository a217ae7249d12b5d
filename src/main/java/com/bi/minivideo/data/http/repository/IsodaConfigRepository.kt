/*
 * Binds iSodaApi to a QuicRepository singleton aimed at the NOIZZ_ENV host and exposes the
 * capture-time-extension check for the signed-in account.
 */
package com.bi.minivideo.data.http.repository

import com.bi.basesdk.account.AccountInfo
import com.bi.basesdk.http.EnvHost
import com.bi.basesdk.http.QuicRepository
import com.bi.basesdk.http.UriProvider
import com.bi.minivideo.data.http.api.iSodaApi

object IsodaConfigRepository : QuicRepository<iSodaApi>() {

    override fun getType(): Class<iSodaApi> {
        return iSodaApi::class.java
    }

    override fun getEnvHost(): EnvHost {
        return UriProvider.NOIZZ_ENV
    }
    val CAPTURE_TIME_EXTEND_CONFIG_HOST_UID = "CAPTURE_TIME_EXTEND_CONFIG_HOST_UID"
    //配置信息
    val CAPTURE_TIME_EXTEND_CONFIG = "CAPTURE_TIME_EXTEND_CONFIG"

    /**
     * The uid is read from AccountInfo on every call, so an account switch is picked up by the
     * next request.
     */
    fun isCaptureMaxTimeExtended() = api.isCaptureMaxTimeExtended(AccountInfo.getUid())

}
