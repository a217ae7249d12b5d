/*
 * Adapts a lambda to ShakeDetector.ShakeListener, calling it on every shake.
 */
package com.bi.baseui.detector

internal class CallbackShakeListener(private val callback: () -> Unit) : ShakeDetector.ShakeListener {
    override fun onShake() {
        callback()
    }
}
