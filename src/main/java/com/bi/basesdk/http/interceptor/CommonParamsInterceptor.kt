/*
 * Copies a fixed set of app, device, locale, network and time-zone values into request headers.
 * The commonParams getter builds a fresh ordered map on each read and passes most values through
 * encodeValue so that they are header-safe. intercept writes every entry as a header, replacing
 * any header of the same name, before it proceeds. Time-zone values are computed once per
 * interceptor instance and cached.
 */
package com.bi.basesdk.http.interceptor

import com.bi.basesdk.http.HttpParamHelper
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtils
import com.yy.mobile.util.DeviceUtils
import com.yy.mobile.util.NetworkUtils
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.LinkedHashMap
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.Response

/**
 *  统一参数拦截器
 */
class CommonParamsInterceptor : Interceptor {

    /**
     * Cached after first use; a later change of the device's default time zone is not picked up by
     * this instance.
     */
    private var timeZoneAlias: String? = null
    private var timeZoneId: String? = null

    val commonParams: Map<String, String>
        get() {
            var version = HttpParamHelper.getVersion()
            // An unsafe version is replaced by a fixed 0.0.0 rather than encoded.
            if (!isHeaderSafe(version)) {
                version = "0.0.0"
            }
            val pairs = LinkedHashMap<String, String>()

            pairs["compAppid"] = "biuand"
            pairs["stype"] = "1"
            pairs["version"] = version
            pairs["hdid"] = HttpParamHelper.getHiidoId()
            pairs["machine"] = encodeValue(DeviceUtils.getSystemModel())
            pairs["osVersion"] = encodeValue(DeviceUtils.getSystemVersion())
            //客户端地区，适时可变
            val country = HttpParamHelper.getCountry()
            pairs["country"] =  encodeValue(country)
            //系统地区，固定不变
            pairs["X-country"] = encodeValue(HttpParamHelper.getSysCountry())

            // This value is put in as is, without encodeValue.
            pairs["language"] = DeviceUtils.getSystemLanguage()
            val basicConfig = BasicConfig.getInstance()
            pairs["netType"] = NetworkUtils.getNetworkType(basicConfig.appContext).toString() + ""
            pairs["traceid"] = CommonUtils.getCommonTraceId()

            pairs["X-Server-Env"] = CommonUtils.getServerEnv()
            //加入时区
            pairs["timeZone"] = getTimeZoneId()
            pairs["timeZoneAlias"] = getTimeZoneAlias()
            return pairs
        }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The method and body are carried over unchanged; only headers change.
        val newRequest = request.newBuilder()
                .method(request.method(), request.body())

        for (entry in commonParams.entries) {
            newRequest.header(entry.key, entry.value)
        }
        return chain.proceed(newRequest.build())
    }



    /**
     * Takes the short daylight display name and cuts it at the first colon, so GMT+08:00 becomes
     * GMT+08. A colon at index 0, or no colon, leaves the name whole.
     */
    private fun getTimeZoneAlias(): String {
        if (timeZoneAlias == null) {
            var alias = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
            val index = alias.indexOf(":")
            if (index > 0) {
                alias = alias.substring(0, index)
            }
            timeZoneAlias = encodeValue(alias)
        }
        return timeZoneAlias.toString()
    }

    private fun getTimeZoneId(): String {
        if (timeZoneId == null) {
            val timeZone = TimeZone.getDefault()
            timeZoneId = encodeValue(timeZone.id)
        }
        return timeZoneId!!
    }

    /**
     * 编码Header Value
     */
    private fun encodeValue(value: String?): String {
        // A null value becomes the literal text null, and a value failing isHeaderSafe is
        // URL-encoded as UTF-8; an encoding failure yields an empty string.
        if (value == null) return "null"
        return if (!isHeaderSafe(value)) {
            try {
                URLEncoder.encode(value, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                ""
            }
        } else value
    }

    /**
     * Value校验
     */
    private fun isHeaderSafe(value: String?): Boolean {
        // Accepts only tab and printable ASCII 32..126; null, any other control character, or any
        // char of 127 or above makes the value unsafe.
        if (value == null) return false
        for (i in 0 until value.length) {
            val c = value[i].toInt()
            //忽略Horizontal Tab
            if (c <= 31 && c != 9 || c >= 127) return false
        }
        return true
    }
}
