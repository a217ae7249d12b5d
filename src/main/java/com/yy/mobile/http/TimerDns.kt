/*
 * Runs the system DNS lookup on a pool thread and waits at most timeoutMs for it. Timeouts,
 * interruption and lookup failures all come out as UnknownHostException, the one exception the Dns
 * contract declares.
 */
package com.yy.mobile.http

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Dns

/**
 * The system DNS with a time limit: a lookup that takes longer than timeoutMs fails.
 */
internal class TimerDns(private val timeoutMs: Long) : Dns {

    /**
     * Daemon threads do not keep the process alive, and the cached pool reuses idle threads for
     * later lookups.
     */
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "TimerDns").apply { isDaemon = true } }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        val future = executor.submit<List<InetAddress>> { Dns.SYSTEM.lookup(hostname) }
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            // Cancelling with true interrupts the worker thread before the timeout is reported.
            future.cancel(true)
            throw UnknownHostException("dns lookup of $hostname timed out after $timeoutMs ms")
        } catch (e: ExecutionException) {
            // The lookup's own UnknownHostException is rethrown as is. Any other cause is wrapped
            // with its message.
            throw e.cause as? UnknownHostException ?: UnknownHostException("dns lookup of $hostname failed: ${e.cause}")
        } catch (e: InterruptedException) {
            throw UnknownHostException("dns lookup of $hostname interrupted")
        }
    }
}
