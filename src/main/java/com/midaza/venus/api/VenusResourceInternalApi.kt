package com.midaza.venus.api

import com.midaza.venus.bean.VenusModelResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 定义Venus 资源相关接口
 */
internal interface VenusResourceInternalApi {
    /**
     * 获取最新的模型信息
     *
     * @param venusVersion venus版本号
     */
    @GET("/app/index.php?r=sdk/getVenusModelList")
    suspend fun getVenusModelList(@Query("venus_version") venusVersion: String?): VenusModelResponse
}
