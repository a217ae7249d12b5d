/*
 * Declares the listener that ConfigCenter calls with a key's current string value.
 */
package com.dralavo.config.callback

import androidx.annotation.Keep

/**
 * 配置中心变化回调
 */
@Keep
interface ConfigChangeCallback {
    fun keyChanged(value: String)
}
