package com.bi.basesdk.http.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.klog.api.KLog

/**
 * @description retry when https request fail.
 *              interceptor retry Interceptor  请求失败重试机制
 * @param maxRetryCount the max count for retry.
 */
class RetryInterceptor(private val maxRetryCount: Int = 2) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        var response = chain.proceed(request)
        var retryNum = 0
        // Non-2xx responses are retried too, up to maxRetryCount extra attempts; the default
        // allows 3 in total. An IOException from proceed propagates without a retry.
        while ((response == null || !response!!.isSuccessful) && (retryNum < maxRetryCount)) {
            retryNum++
            KLog.info("RetryInterceptor", "intercept retry num ", retryNum)
            response?.close()
            response = chain.proceed(request)
        }
        return response!!
    }
}
