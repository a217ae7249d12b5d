/*
 * Uses reflection to wrap Glide's static SingleRequest pool so that requests taken from it are
 * given the debug variant of StateVerifier. A config listener is registered when the object is
 * first initialized, and each later change of the "enable_fuck_glide_log" key re-reads the switch;
 * a true value runs the injection. The injected pool passes acquire and release through to the
 * previous pool, but on acquire it sends the request through replaceStateVerifier, which calls
 * createStateVerifier. That call loads the debug class and caches it in debugVerifierClass, which
 * later acquires check to skip requests that already have it. Reflection failures are caught and
 * logged or printed, so Glide keeps running on its own behaviour.
 */
package com.bi.basesdk.image.util

import androidx.core.util.Pools
import com.bumptech.glide.request.SingleRequest
import com.bumptech.glide.util.pool.StateVerifier
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.listener.ConfigChangedListener
import tv.athena.klog.api.KLog

/**
 * 通过反射替换Glide SingleRequest的对象池，为取出的Request替换StateVerifier
 */
object FuckGlideCrashUtil{

    /**
     * Holds the last value read from config and is also the default given to getBoolValue, so a
     * missing key keeps the previous state.
     */
    private var enabled = false

    /**
     * Stays null until createStateVerifier first loads the class; while it is null,
     * replaceStateVerifier swaps the verifier without checking the current one.
     */
    private var debugVerifierClass: Class<StateVerifier>? = null

    init {
        AppConfig.addConfigListener("enable_fuck_glide_log", object : ConfigChangedListener {
            override fun onChanged(valuse: String) {
                readConfigSwitch()
            }
        })
    }

    private fun readConfigSwitch() {
        val enable = AppConfig.getBoolValue("enable_fuck_glide_log", enabled)
        if (enable) {
            injectRequestPool()
        }
        enabled = enable
    }

    @Suppress("UNCHECKED_CAST")
    private fun injectRequestPool() {
        try {
            // POOL is static, so get and set below use null as the receiver.
            val field = SingleRequest::class.java.getDeclaredField("POOL")
            field.isAccessible = true
            val poolValue = field.get(null)

            // The cast is unchecked; a value of another type throws ClassCastException, which the
            // catch below handles.
            val pool: Pools.Pool<SingleRequest<*>> = poolValue as Pools.Pool<SingleRequest<*>>
            val requestPool = object : Pools.Pool<SingleRequest<*>> {
                override fun acquire(): SingleRequest<*>? {
                    val request = pool.acquire()
                    return replaceStateVerifier(request)
                }

                override fun release(instance: SingleRequest<*>): Boolean {
                    return pool.release(instance)
                }
            }

            //去掉final访问权限
            val fieldModifier = Field::class.java.getDeclaredField("accessFlags")
            // accessFlags is a private field of Field itself. Clearing its FINAL bit lets
            // field.set write the static final POOL, and the bit is restored right after the
            // write.
            fieldModifier.isAccessible = true
            fieldModifier.setInt(field, field.modifiers and Modifier.FINAL.inv())
            field.set(null, requestPool)
            fieldModifier.setInt(field, field.modifiers or Modifier.FINAL)
            KLog.i("Glide", "inject Fuck Glide RequestPool Success !")
        } catch (e: Throwable) {
            KLog.e("Glide", "Inject Glide RequestPool Failed")
        }
    }

    /**
     * 替换request中的stateVerifier字段，已是DebugStateVerifier时直接返回
     */
    private fun replaceStateVerifier(request: SingleRequest<*>?): SingleRequest<*>? {
        try {
            if (debugVerifierClass != null) {
                if (request != null) {
                    // A recycled request that already carries the debug verifier is returned
                    // unchanged, so it is not given a new instance on every acquire.
                    if (SingleRequest::class.java.getDeclaredField("stateVerifier").apply { isAccessible = true }.get(request).javaClass == debugVerifierClass) {
                        return request
                    }
                } else {
                    // Once the class is known, a null request throws here and the catch returns
                    // null, which matches an empty pool.
                    throw NullPointerException()
                }
            }
            val stateVerifier = SingleRequest::class.java.getDeclaredField("stateVerifier")
            stateVerifier.isAccessible = true
            val newValue: Any = createStateVerifier()
            // If the class is still unknown and request is null, setting the instance field throws
            // and is caught in the same way.
            stateVerifier[request] = newValue
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return request
    }

    @Suppress("UNCHECKED_CAST")
    private fun createStateVerifier(): StateVerifier {
        try {
            //调用空框架构造方法
            val clz: Class<StateVerifier> = StateVerifier::class.java.classLoader!!.loadClass("com.bumptech.glide.util.pool.StateVerifier\$DebugStateVerifier") as Class<StateVerifier>
            // The class is cached before construction, so later calls can compare against it even
            // if instantiation then fails.
            debugVerifierClass = clz
            val constructor = clz.getDeclaredConstructor()
            constructor.isAccessible = true
            return constructor.newInstance()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached only when loading or construction fails; Glide's own factory supplies its
        // default verifier.
        return StateVerifier.newInstance()
    }
}
