/*
 * Declares a Retrofit GET that streams the body of any URL as a deferred response.
 */
package com.dralavo.kt.download

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface BaseApiService {

    @GET
    @Streaming
    fun downloadFile(@Url fileUrl: String?): Deferred<ResponseBody>

}
