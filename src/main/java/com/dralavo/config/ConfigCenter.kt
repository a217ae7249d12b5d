/*
 * Keeps per-key listeners for remote configuration values and reads values from the Firebase
 * Remote Config instance in mFirebaseRemoteConfig, falling back to caller defaults. addCallback
 * and removeCallback change the listener map under a lock on the ConfigCenter class.
 * dispatchChanges walks every key and hands each listener that key's current string value.
 * FetchCompleteListener calls dispatchChanges once a fetch-and-activate task completes.
 */
package com.dralavo.config

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.dralavo.config.callback.ConfigChangeCallback
import java.util.concurrent.ConcurrentHashMap

object ConfigCenter {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The map itself is concurrent, but the inner lists are plain ArrayLists, so every read or
     * write of a list goes through the class lock.
     */
    private val callbacks: MutableMap<String, MutableList<ConfigChangeCallback>> = ConcurrentHashMap()
    fun dispatchChanges(config: ConfigCenter) {
        config.notifyListeners()
    }

    /**
     * 增加回调通知
     * @param key      关注的变化 key
     * @param callBack 变化回调
     */
    fun addCallback(key: String, callBack: ConfigChangeCallback) {
        // Adding the same callback twice stores it twice, and it is then notified twice on each
        // dispatch.
        synchronized(ConfigCenter::class.java) {
            val lCallbacks = callbacks[key]
            if (lCallbacks == null) {
                val lCallbackList: MutableList<ConfigChangeCallback> = ArrayList()
                lCallbackList.add(callBack)
                callbacks[key] = lCallbackList
            } else {
                callbacks[key]?.add(callBack)
            }
        }
    }

    /**
     * 取消回调通知
     * @param key      关注的变化 key
     * @param callBack 变化回调
     */
    fun removeCallback(key: String, callBack: ConfigChangeCallback) {
        synchronized(ConfigCenter::class.java) {
            val lCallbacks = callbacks[key]
            // Removes only the first matching entry, and a key whose list becomes empty stays in
            // the map.
            lCallbacks?.remove(callBack)
        }
    }

    private fun notifyListeners() {
        for (key in callbacks.keys) {
            val lCallbacks = synchronized(ConfigCenter::class.java) { callbacks[key]?.let { ArrayList(it) } }
            if (lCallbacks != null) {
                // 遍历副本，避免回调中增删监听导致并发修改
                for (callback in lCallbacks) {
                    // Each listener gets the current value, or an empty string when the key has no
                    // non-empty remote value.
                    callback.keyChanged(getString(key, ""))
                }
            }
        }
    }

    /**
     * 获取配置项
     *
     * @param key    key
     * @param defVal defVal
     * @return 配置值
     */
    fun getString(key: String, defVal: String): String {
        val config  = mFirebaseRemoteConfig
        val value = if (config!=null) config.getString(key) else null

        // A null config, a null value and an empty string all yield defVal.
        return if (TextUtils.isEmpty(value)) {
            defVal
        } else {
            value!!
        }
    }

    /**
     * 获取bool值配置项
     *
     * @param key    key
     * @param defVal defVal
     * @return 配置值
     */
    fun getBoolean(key: String, defVal: Boolean): Boolean {
        return try {

            // Booleans are read as numbers: "1" gives true, and "0" or "-3" gives false. "true" or
            // an empty string fails toInt and returns defVal.
            val value = getString(key, "").toInt()
            value > 0

        } catch (ex: Throwable) {
            defVal
        }
    }

    /**
     * firebase配置
     */
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null

}
