/*
 * Declares the Retrofit call that posts an STSReq to the root path, tagged as service "commui" and
 * function "getSTS", and returns the STS response wrapped in a WupResult.
 */
package com.dralavo.storage.upload.aliyun

import com.dralavo.common.ZCOMM.STSReq
import com.dralavo.common.ZCOMM.STSRsp
import com.dralavo.net.wup.converter.FuncName
import com.dralavo.net.wup.converter.ServiceName
import com.dralavo.net.wup.converter.WupResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

internal interface OssServer {

    @FuncName("getSTS")
    @ServiceName("commui")
    @POST("/")
    fun getSTS(@Body request: STSReq): Observable<WupResult<STSRsp>>
}
