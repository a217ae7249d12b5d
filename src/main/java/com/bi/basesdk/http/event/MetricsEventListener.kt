/*
 * Times each phase of an OkHttp call and reports one summary per call when the call ends or fails.
 * callStart creates a CallMetrics for the call and stores it in a shared map. Each later OkHttp
 * callback looks that entry up and either stamps a start time or closes a duration; callbacks for
 * a call with no entry do nothing. callEnd or callFailed removes the entry and calls report.
 * report turns the exception, cancel flag and HTTP status into a string code through errorCode,
 * sends the sanitized URL, total time and code to HiidoSDK, and logs the phase details.
 */
package com.bi.basesdk.http.event

import android.annotation.SuppressLint
import android.os.SystemClock
import androidx.collection.ArrayMap
import com.bi.basesdk.http.HostConfig
import com.bi.basesdk.http.HttpParamHelper
import com.bi.basesdk.http.util.UrlSanitizer
import com.yy.hiidostatis.api.HiidoSDK
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import javax.net.ssl.SSLException
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.apache.http.conn.ConnectTimeoutException
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.NetworkUtils

/**
 * @description  OkHttp HttpEvent Monitor。 基于OkHttp
 */
class MetricsEventListener : EventListener() {

    /**
     * Result codes sent with each report; errorCode picks one, and any other HTTP status is sent
     * as its own number.
     */
    companion object {
        // 应用服务正常返回
        private const val SUCCESS_CODE = "0"
        //连接错误
        private const val CONNECT_TIMEOUT_CODE = "-1"
        //未知错误(兜底)
        private const val UNKNOWN_ERROR_CODE = "-2"
        //读写超时
        private const val SOCKET_TIMEOUT_CODE = "-3"
        //安全服务不可用
        private const val SSL_ERROR_CODE = "-4"
        //请求已取消
        private const val CANCELED_CODE = "-6"
        //域名解析失败
        private const val UNKNOWN_HOST_CODE = "-7"
        //无网络
        private const val NO_NETWORK_CODE = "-8"
        //无网络下域名解析失败
        private const val NO_NETWORK_UNKNOWN_HOST_CODE = "-9"
        //Socket异常
        private const val SOCKET_ERROR_CODE= "-10"

        private val logTag = "MetricsMonitorListener"
    }

    /**
     * Holds one entry per call in flight, keyed by the Call, from callStart until callEnd or
     * callFailed removes it. Callbacks for different calls can come from different threads, so the
     * map is wrapped as synchronized.
     */
    private val callMetricsMap: MutableMap<Call, CallMetrics>
    = Collections.synchronizedMap(ArrayMap<Call, CallMetrics>())


    override fun callStart(call: Call) {
        // A call that never passes through here has no entry, so all its later marks and its
        // report are skipped.
        val responseMetricsData = CallMetrics(call)
        callMetricsMap[call] = responseMetricsData
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        callMetricsMap[call]?.markRequestStart()
    }

    override fun responseHeadersStart(call: Call) {
        callMetricsMap[call]?.markResponseStart()
    }

    override fun responseBodyEnd(call: Call?, byteCount: Long) {
        callMetricsMap[call]?.markResponseBodyEnd(byteCount)
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        // Removing before reporting means the call is reported at most once, even if both an end
        // and a fail callback arrive.
        callMetricsMap.remove(call)?.report()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        callMetricsMap.remove(call)?.report(ioe)
    }

    override fun dnsStart(call: Call, domainName: String) {
        callMetricsMap[call]?.markDnsStart()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>?) {
        callMetricsMap[call]?.markDnsEnd()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        // Runs after the headers are written and records the header-time duration and the trace
        // id; requestBodyEnd later replaces that duration if the request has a body.
        callMetricsMap[call]?.recordRequest(request)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        // If response headers arrive more than once for the same call, the protocol and status
        // from the last ones win.
        callMetricsMap[call]?.setProtocol(response.protocol())
        callMetricsMap[call]?.setHttpCode(response.code())
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        callMetricsMap[call]?.markRequestBodyEnd(byteCount)
    }

    override fun connectStart(call: Call?, address: InetSocketAddress?, proxy: Proxy?) {
        callMetricsMap[call]?.markConnectStart()
    }

    override fun connectEnd(call: Call, address: InetSocketAddress, proxy: Proxy?, protocol: Protocol?) {
        callMetricsMap[call]?.markConnectEnd()
    }

    override fun connectFailed(call: Call?, address: InetSocketAddress?, proxy: Proxy?, protocol: Protocol?, e: IOException?) {
        // A failed attempt still closes the connect timer, so connectDuration holds the time of
        // the latest attempt, even one that failed.
        callMetricsMap[call]?.markConnectEnd()
    }


    /**
     * Timings for one call, in milliseconds of SystemClock.elapsedRealtime; each *StartTime is 0
     * while no phase of that kind is open.
     */
    private inner class CallMetrics(private val call: Call) {
        private val startTime: Long
        private var callDuration: Long = 0

        private var dnsStartTime: Long = 0
        private var dnsDuration: Long = 0

        private var connectStartTime: Long = 0
        private var connectDuration: Long = 0

        private var requestStartTime: Long = 0
        private var requestDuration: Long = 0
        private var requestBodySize: Long = 0

        private var responseStartTime: Long = 0
        private var responseDuration: Long = 0
        private var responseBodySize: Long = 0

        private var protocol: Protocol? = null

        /**
         * Stays -1 until response headers are read; errorCode then sees no HTTP status.
         */
        private var httpCode = -1

        /**
         * Filled from the request once its headers are written; stays empty if that never happens.
         */
        private var traceId:String = ""


        init {
            startTime = SystemClock.elapsedRealtime()
        }

        fun setProtocol(protocol: Protocol?) {
            this.protocol = protocol
        }

        fun markConnectStart() {
            connectStartTime = SystemClock.elapsedRealtime()
        }

        /**
         * Only closes an open timer, then resets the start to 0, so a repeated end is ignored.
         * Example: a start at 1000 ms and an end at 1150 ms give connectDuration 150 and a start
         * of 0.
         */
        fun markConnectEnd() {
            if (connectStartTime > 0) {
                connectDuration = SystemClock.elapsedRealtime() - connectStartTime
                connectStartTime = 0
            }
        }

        fun markDnsEnd() {
            if (dnsStartTime > 0) {
                dnsDuration = SystemClock.elapsedRealtime() - dnsStartTime
                dnsStartTime = 0
            }
        }

        fun markDnsStart() {
            dnsStartTime = SystemClock.elapsedRealtime()
        }

        /**
         * Opened when the request headers begin, so requestDuration covers the headers and, once
         * markRequestBodyEnd runs, the body as well.
         */
        fun markRequestStart() {
            requestStartTime = SystemClock.elapsedRealtime()
        }

        fun markResponseStart() {
            responseStartTime = SystemClock.elapsedRealtime()
        }

        fun setHttpCode(code: Int) {
            httpCode = code
        }

        /**
         * Response time runs from the start of the response headers to the end of the body, so it
         * includes the headers; the byte count is the body size OkHttp passed in.
         */
        fun markResponseBodyEnd(byteCount: Long) {
            if (responseStartTime > 0) {
                responseDuration = SystemClock.elapsedRealtime() - responseStartTime
                responseStartTime = 0
                responseBodySize = byteCount
            }
        }

        fun markRequestBodyEnd(byteCount: Long) {
            if (requestStartTime > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStartTime
                requestStartTime = 0
                requestBodySize = byteCount
            }
        }

        fun recordRequest(request: Request) {
            // The start is not reset here, so markRequestBodyEnd can still measure from the same
            // start and replace this value.
            if (requestStartTime > 0) {
                requestDuration = SystemClock.elapsedRealtime() - requestStartTime
            }
            traceId = OkHttpLogEventListener.getTraceId(request)
        }

        /**
         * Called once per call, with the failure or with null on a normal end. Example: no
         * exception and httpCode 200 give code "0"; a SocketTimeoutException gives "-3".
         */
        fun report(e: IOException? = null) {
            try {
                // Total call time up to now, measured from when this CallMetrics was built at
                // callStart.
                if (startTime > 0) {
                    callDuration = SystemClock.elapsedRealtime() - startTime
                }

                val code = errorCode(e, call, httpCode)
                val url = call.request().url().toString()
                val formatUrl = UrlSanitizer.sanitize(url)

                // The phase details go only into the log line below; the analytics call receives
                // just the URL, total time and code.
                val extra: Map<String, String?> = mapOf(
                        "dns" to dnsDuration.toString()
                        , "connect" to connectDuration.toString()

                        , "request" to requestDuration.toString()
                        , "reqSize" to requestBodySize.toString()

                        , "response" to responseDuration.toString()
                        , "respSize" to responseBodySize.toString()

                        , "code" to code
                        , "httpCode" to httpCode.toString()
                        , "errMsg" to (e?.message ?: "")
                        , "traceId" to traceId

                        , "callTime" to callDuration.toString()

                        , "country" to HttpParamHelper.getCountry()
                        , "requestProtocol" to if (HostConfig.debugEnabled) (Protocol.HTTP_2).toString() else (Protocol.HTTP_1_1).toString()
                        , "protocol" to (protocol?.toString()?:"")

                )

                HiidoSDK.instance().reportReturnCode(50233, formatUrl, callDuration, code)
                KLog.error(logTag, "report: URL:$formatUrl Time: $callDuration  Extra: $extra ")
            } catch (t: Throwable) {
                // Any failure while building or sending the report is logged and swallowed, so
                // reporting never throws back into the OkHttp callback.
                KLog.error(logTag, "Connect Host Failed", t)
            }

        }



    }

    @SuppressLint("MissingPermission")
    private fun errorCode(e: IOException?, call: Call, code: Int): String {
        return when {
            call.isCanceled -> CANCELED_CODE
            e == null && code in 200..299 -> SUCCESS_CODE
            e== null && code > 0 -> code.toString()
            e is ConnectTimeoutException -> CONNECT_TIMEOUT_CODE
            e is SocketTimeoutException -> SOCKET_TIMEOUT_CODE
            e is SSLException -> SSL_ERROR_CODE
            e is SocketException -> SOCKET_ERROR_CODE
            e is UnknownHostException -> (if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.sAppContext)) NO_NETWORK_UNKNOWN_HOST_CODE else UNKNOWN_HOST_CODE)
            else -> if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.sAppContext)) NO_NETWORK_CODE else UNKNOWN_ERROR_CODE
        }
    }


}
