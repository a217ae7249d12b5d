/*
 * Declares Retrofit GET endpoints that return RxJava Observables. Three of them send appId, sign
 * and data as query strings and decode into ResultRoot<ResponseResult<Any>>. Two others send a uid
 * (plus hdid for markReportDone) and decode into their own result types. IsodaConfigRepository
 * supplies this interface as its type and host.
 */
package com.bi.minivideo.data.http.api

import com.bi.minivideo.data.bean.ResponseResult
import com.bi.minivideo.data.bean.automaticlog.MarkReportDoneResult
import com.bi.minivideo.data.bean.capturetimeextend.CaptureTimeExtendResult
import com.bi.minivideo.data.http.ResultRoot

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface iSodaApi {

    /**
     * Paths start with a slash, so Retrofit resolves them against the root of the base URL's host.
     */
    @GET("/1.0/reportVideo")
    fun reportVideo(@Query("appId") appId: String, @Query("sign") sign: String, @Query("data") data: String): Observable<ResultRoot<ResponseResult<Any>>>

    @GET("/1.0/deleteVideoByResid")
    fun deleteVideoByResid(@Query("appId") appId: String, @Query("sign") sign: String, @Query("data") data: String): Observable<ResultRoot<ResponseResult<Any>>>

    @GET("/1.0/expose/addHiddoExpose")
    fun addHiddoExpose(@Query("appId") appId: String, @Query("sign") sign: String, @Query("data") data: String): Observable<ResultRoot<ResponseResult<Any>>>

    @GET("/client/markReportDone")
    fun markReportDone(@Query("uid") uid: Long, @Query("hdid") hdid: String): Observable<MarkReportDoneResult>

    @GET("/durationExtend/uidExtend")
    fun isCaptureMaxTimeExtended(@Query("uid") uid: Long): Observable<CaptureTimeExtendResult>

}
