/*
 * Adds device, app, user and environment headers to every outgoing request, replacing any header
 * of the same name, then passes the request down the chain. The companion keeps a
 * server-strategies JSON string shared by every instance; it can be set directly or built from a
 * map. In debuggable builds with the foreign_resource preference on, intercept rebuilds that
 * string and sends it as X-Server-Strategies.
 */
package com.bi.basesdk.http.interceptor

import com.bi.basesdk.app.AppContextHolder
import com.bi.basesdk.http.HttpParamHelper
import com.yy.commonutil.system.RuntimeContext
import com.yy.mobile.util.TelephonyUtils
import java.util.HashMap
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import tv.athena.klog.api.KLog

/**
 * 通用header
 */
class BaseHeaderParamsInterceptor : Interceptor {

    companion object {
        /**
         * Sent as X-ab-test on every request; starts empty.
         */
        private var abTest = ""

        private var serverStrategies = ""
        fun getServerStrategies(): String {
            return serverStrategies
        }

        fun setServerStrategies(serverStrategies: String) {
            BaseHeaderParamsInterceptor.serverStrategies = serverStrategies
        }

        /**
         * Each map entry becomes one string field of a JSON object, so {localResourceBack=1} is
         * stored as {"localResourceBack":"1"}, and an empty map stores {}.
         */
        fun setServerStrategiesFromMap(pairs:Map<String, String>) {
            val obj = JSONObject()
            for (pair in pairs) {
                obj.put(pair.key, pair.value)
            }
            setServerStrategies(obj.toString())
            KLog.info("BaseHeaderParamsInterceptor","setServerStrategies serverStrategies =${getServerStrategies()}")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // Example: a model of plain ASCII letters, digits and spaces is sent unchanged, while a
        // model containing é is sent with %C3%A9 in its place.
        val machine = com.yy.mobile.util.DeviceUtils.getSystemModel()
        // OkHttp rejects a header value with control or non-ASCII characters, so such a model is
        // URL-encoded.
        builder.header("X-machine", if (machine.all { it == '\t' || it in ' '..'~' }) machine else java.net.URLEncoder.encode(machine, "UTF-8")) // 硬件机型
        builder.header("X-version", HttpParamHelper.getVersion()) //客户端版本
        builder.header("X-hdid", HttpParamHelper.getHiidoId()) // Hiido ID
        builder.header("X-country", HttpParamHelper.getSysCountry())// 地区
        builder.header("X-server-country", "US");//构造一个Server country
        val language =HttpParamHelper.getLanguage()
        builder.header("X-language", language)// 语言
        builder.header("X-uid", AppContextHolder.getUid().toString())
        builder.header("X-traceid", com.yy.mobile.util.CommonUtils.getCommonTraceId())

        builder.header("X-ab-test", abTest)
        builder.header("X-sim-country", TelephonyUtils.getSimCountry(RuntimeContext.getAppContext()))
        // X-testonly is added only when the header_testonly preference is true.
        if (com.yy.mobile.util.pref.CommonPref
                .instance().getBoolean("header_testonly", false)) {
            builder.header("X-testonly", "true")
        }
        if (com.yy.mobile.util.CommonUtils.isEnvProductPre()) {
            builder.header("X-env", com.yy.mobile.util.CommonUtils.getServerEnv())
        }

        val basicConfig = com.yy.mobile.config.BasicConfig.getInstance()
        if (basicConfig.isDebuggable) {
            if (com.yy.mobile.util.pref.CommonPref.instance()
                    .getBoolean("foreign_resource", false)) {
                // Overwrites the shared strategies on each such request, replacing any value set
                // earlier through the companion.
                setServerStrategiesFromMap(HashMap<String, String>().apply {
                    this["localResourceBack"] = "1"
                })
                builder.header("X-Server-Strategies", serverStrategies)
            }
        }

        return chain.proceed(builder.build())

    }



}
