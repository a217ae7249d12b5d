package com.bi.baseui.detector

import android.content.Context
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Registers itself only when the context is a LifecycleOwner. Otherwise onResume and onPause must
 * be called by hand.
 */
class ShakeDetectorWrapper(context: Context, callback: () -> Unit) : LifecycleObserver {

    private lateinit var sensorManager: SensorManager // 传感器管理器

    private lateinit var shakeDetector: ShakeDetector
    init {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shakeDetector = ShakeDetector(CallbackShakeListener(callback))
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        shakeDetector.start(sensorManager)
    }

    /**
     * Stops on ON_PAUSE, to pair with the ON_RESUME start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        shakeDetector.stop()
    }

}
