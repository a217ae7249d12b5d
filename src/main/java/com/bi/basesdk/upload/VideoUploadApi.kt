package com.bi.basesdk.upload

import com.bi.basesdk.http.HttpResult
import com.bi.basesdk.oss.OssTokenBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Both values go out as GET query parameters, so dataInfo is URL-encoded into the request line.
 */
interface VideoUploadApi {
    // type: 上传数据的类型  dataInfo: 上传的数据，使用 json map 转换成 string
    @GET("biugo-video/upload/oss/uploadAttachment")
    fun uploadAttachment(
            @Query("type") type: Int,
            @Query("dataInfo") dataInfo: String
    ): Observable<Response>

    // OSS upload token of a signed-in user for fileCount files
    @GET("biugo-video/upload/oss/getUploadToken")
    fun getUploadTokenBean(
            @Query("uid") uid: Long,
            @Query("webToken") webToken: String,
            @Query("fileCount") fileCount: Int
    ): Observable<HttpResult<OssTokenBean>>

    // OSS upload token without sign-in
    @GET("biugo-video/upload/oss/getUploadTokenAnonymity")
    fun getUploadTokenAnonymity(
            @Query("fileCount") fileCount: Int
    ): Observable<HttpResult<OssTokenBean>>
}
