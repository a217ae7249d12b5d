/*
 * Provides an OkHttp Dns backed by HttpDnsService, with the system resolver as fallback. The
 * service is built and configured once, when the object is first accessed, and the lookup closure
 * captures it. A lookup queries the service under a lock and retries with getIpsByHost if the
 * first answer is empty. It then converts the IP strings through parseDnsResult and ipToBytes; an
 * empty converted list sends the lookup to Dns.SYSTEM.
 */
package com.duowan.bi.dns

import com.duowan.bi.utils.CommonUtils
import com.dralavo.log.AppLogger
import com.yy.gslbsdk.DnsResultInfo
import com.yy.gslbsdk.HttpDnsService
import tv.athena.util.RuntimeInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import okhttp3.Dns

object HttpDnsHelper {

    val dns: Dns = createHttpDnsService().let { service ->
        object : Dns {

            // Fair lock: waiting lookups proceed one at a time, in arrival order.
            private val lock = ReentrantLock(true)

            @Throws(UnknownHostException::class)
            override fun lookup(hostname: String): List<InetAddress> {
                AppLogger.info("OkHttpDns", "hostname begin = $hostname")
                val result = lock.withLock {
                    var dnsResult = service.getIpsByHostAsync(hostname, true, false)
                    if (dnsResult.mIps.isEmpty()) {
                        AppLogger.info("OkHttpDns", "getIpsByHostAsync isEmpty")
                        dnsResult = service.getIpsByHost(hostname)
                    }
                    parseDnsResult(hostname, dnsResult)
                }
                // The list is also empty when every address failed to parse; Dns.SYSTEM then
                // resolves or throws UnknownHostException.
                if (result.isEmpty()) {
                    return Dns.SYSTEM.lookup(hostname)
                }
                return result
            }
        }
    }

    /**
     * Reads RuntimeInfo.sAppContext on the first access of HttpDnsHelper, so it must be set by
     * then.
     */
    private fun createHttpDnsService() = RuntimeInfo.sAppContext.let { application ->
        HttpDnsService.getService(
            application,
            "YOUR_HTTPDNS_ACCOUNT_ID",
            null,
            CommonUtils.getDeviceId(),
            Locale.getDefault().country
        ).also { service ->
            service.setPreResolveAfterNetworkChanged(true)
            service.setPreResolveHosts(listOf("api.service.example", "api.service.example"))
            service.setLogEnabled(false) // 设置不进行logcat输出
            service.setCacheMaxExpired(604800) // 设置缓存7天有效
            service.setGslbEventMessager(GslbLogListener)
        }
    }

    private val dotRegex = Regex("\\.")

    /**
     * 转换dns查询结果
     *
     */
    private fun parseDnsResult(host: String, dnsResult: DnsResultInfo): List<InetAddress> {

        AppLogger.info("OkHttpDns", "parseDnsResult host=$host errorCode=${dnsResult.mErrorCode} dataSource=${dnsResult.mDataSource} ips=${dnsResult.mIps?.joinToString() ?: ""}")

        if (dnsResult.mIps == null || dnsResult.mIps.size == 0) {
            return emptyList()
        }

        // Keeps the service's order and attaches the host name to each address.
        return dnsResult.mIps.mapNotNullTo(mutableListOf()) { ip ->
            try {
                InetAddress.getByAddress(host, ipToBytes(ip))
            } catch (e: Throwable) {
                AppLogger.error("OkHttpDns", e, "Parse ip address fail! ip=$ip")
                null
            }
        }
    }

    /**
     * 将IP字符串转换为字节数组
     */
    private fun ipToBytes(ipString: String): ByteArray {
        val bytes = ByteArray(4)
        val ipStrings = ipString.split(dotRegex).toTypedArray()
        for (i in bytes.indices) {
            bytes[i] = ipStrings[i].toInt().toByte()
        }
        return bytes
    }
}
