/*
 * Supplies an OkHttp Dns that resolves hosts through HttpDnsService first and falls back to a
 * TimerDns. Object init builds the service from the system country and the Hiido device id. It
 * wraps the service in a lookup that calls getIpsByHostAsync, then getIpsByHost if no IPs came
 * back, and turns the IPv4 strings into InetAddress objects. The local resolver is used when none
 * survive. getDns returns that single instance.
 */
package com.yy.mobile.http

import android.os.Build

import com.dralavo.commonutil.util.LogUtil
import com.yy.gslbsdk.DnsResultInfo
import com.yy.gslbsdk.HttpDnsService
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.taskexecutor.smartdns.GSLBDnsExecutor

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock

import okhttp3.Dns

import tv.athena.util.RuntimeInfo

/**
 * 重载的localDns
 */
internal object OkHttpDns {

    const val AccountID = "YOUR_GSLB_ACCOUNT_ID"
    const val TAG = "OkHttpDns"
    private var dns: Dns
    /**
     * Fair read-write lock. Lookups take only the read lock, so concurrent lookups do not block
     * one another.
     */
    private val lock = ReentrantReadWriteLock(true)
    private var sSysCountry: String? = null
    /**
     * Seven days counted in seconds (604800), passed to setCacheMaxExpired.
     */
    private const val CACHE_MAX_EXPIRED = 7 * 24 * 60 * 60
    private val localDns: Dns = TimerDns(10000)
    init {
        val httpDns = initHttpDns()
        dns = object : Dns {
            @Throws(UnknownHostException::class)
            override fun lookup(hostname: String): List<InetAddress> {
                LogUtil.info(TAG, "hostname begin = $hostname")
                var res: List<InetAddress> = emptyList()
                var needLocalDns = false
                try {
                    lock.readLock().lock()
                    var dnsResult = httpDns.getIpsByHostAsync(hostname, true, false)
                    if (dnsResult.mIps.isEmpty()) {
                        LogUtil.info(TAG, "getIpsByHostAsync isEmpty")
                        dnsResult = httpDns.getIpsByHost(hostname)
                    }
                    res = parseDnsResult(hostname, dnsResult)
                    // Only the flag is set while the lock is held. The local fallback runs after
                    // the read lock is released.
                    needLocalDns = res.isEmpty()
                } finally {
                    lock.readLock().unlock()
                }
                return if (needLocalDns) {
                    localDns.lookup(hostname)
                } else {
                    res
                }
            }
        }
    }

    // 获取系统当前国家
    private fun getSysCountry(): String = synchronized(this) {
        sSysCountry ?: try {
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, the configuration holds a list of locales, and the first entry is
                // used.
                BasicConfig.getInstance().appContext.resources.configuration.locales[0]
            } else {
                BasicConfig.getInstance().appContext.resources.configuration.locale
            }
            locale.country.also {
                sSysCountry = it
                LogUtil.info(TAG, "sSysCountry=$sSysCountry")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun initHttpDns(): HttpDnsService {
        val sysCountry = getSysCountry()
        val hdid = HiidoSDK.instance().getHdid(RuntimeInfo.sAppContext)
        val service = HttpDnsService.getService(
            RuntimeInfo.sAppContext,
            AccountID,
            GSLBDnsExecutor(),
            hdid,
            sysCountry
        )

        service.setLogEnabled(RuntimeInfo.isDebuggable)

        service.setGslbEventMessager { msg -> LogUtil.info(TAG, "msg:$msg") }

        // 设置Cache时间
        service.setCacheMaxExpired(CACHE_MAX_EXPIRED)
        return service
    }

    /**
     * Matches a literal dot and is used to split IPv4 strings.
     */
    private val IPV4_REGEX = Regex("\\.")


    private fun parseDnsResult(
        hostname: String,
        dnsResultInfo: DnsResultInfo
    ): MutableList<InetAddress> {
        val ret = ArrayList<InetAddress>()
        if (dnsResultInfo.mIps.isEmpty()) {
            return ret
        } else {
            for (i in 0 until dnsResultInfo.mIps.size) {
                try {
                    ret.add(InetAddress.getByAddress(hostname, parseIpv4Address(dnsResultInfo.mIps[i])))
                } catch (t: Throwable) {
                    LogUtil.error(TAG, "Parse Ip Address Failed!$t")
                }
            }

            if (ret.size == 0) {
                LogUtil.info(
                    TAG, String.format(
                        Locale.US,
                        "lookup host Success! But parseIpv4Address Error! Host: %s ErrorCode:%s  IPS: %s",
                        *arrayOf<Any>(
                            hostname, dnsResultInfo.mErrorCode,
                            dnsResultInfo.mIps.joinToString()
                        )
                    )
                )
            } else {
                LogUtil.info(
                    TAG, "lookup host Success! hostname:" + hostname +
                            " mDataSource:" + dnsResultInfo.mDataSource +
                            " mErrorCode:" + dnsResultInfo.mErrorCode +
                            " res.IPList:" + dnsResultInfo.mIps.joinToString()
                )
            }

            return ret
        }
    }

    private fun parseIpv4Address(ip: String): ByteArray {
        val ipBytes = ByteArray(4)
        val parts = ip.split(IPV4_REGEX)

        for (i in ipBytes.indices) {
            ipBytes[i] = parts[i].toInt().toByte()
        }
        return ipBytes
    }

    fun getDns(): Dns {
        return dns
    }
}
