package com.dralavo.kt.download

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * A failed download: code -10004 bad request or file, -10006 cancelled; codes below come from
 * [transformException].
 */
class RequestException(val code: Int, message: String?) : Exception(message) {

    companion object {
        /** Wraps any failure of a download into a [RequestException] with a code for its kind. */
        @JvmStatic
        fun transformException(e: Throwable): RequestException = when (e) {
            is RequestException -> e
            is UnknownHostException -> RequestException(-10001, "no network: " + e.message)
            is SocketTimeoutException -> RequestException(-10002, "timeout: " + e.message)
            is IOException -> RequestException(-10003, "io error: " + e.message)
            else -> RequestException(-10000, e.toString())
        }
    }
}
