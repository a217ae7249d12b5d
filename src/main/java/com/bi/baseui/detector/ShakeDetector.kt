/*
 * Turns accelerometer events into shake callbacks. start() registers this object with the given
 * SensorManager, and onSensorChanged keeps the times of recent strong samples. When enough samples
 * fall within the window, it clears them and calls the listener. stop() unregisters and forgets
 * the samples, so a later start() begins fresh.
 */
package com.bi.baseui.detector

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock

/**
 * Listens to the accelerometer and reports a shake: several strong accelerations within a short
 * window.
 */
class ShakeDetector(private val listener: ShakeListener) : SensorEventListener {

    interface ShakeListener {
        fun onShake()
    }

    private var sensorManager: SensorManager? = null
    private val strongSamples = ArrayList<Long>()

    /**
     * Starts listening; false if the device has no accelerometer.
     */
    fun start(sensorManager: SensorManager): Boolean {
        // Already started: the first manager stays registered, so repeat calls add no second
        // registration.
        if (this.sensorManager != null) {
            return true
        }
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        this.sensorManager = sensorManager
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        return true
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
        strongSamples.clear()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // This is compared with THRESHOLD squared (169), so no square root is needed.
        val magnitudeSquared = x * x + y * y + z * z
        val now = SystemClock.elapsedRealtime()
        // Old samples are pruned on every event, weak or strong.
        strongSamples.removeAll { now - it > WINDOW_MS }
        if (magnitudeSquared > THRESHOLD * THRESHOLD) {
            strongSamples.add(now)
            // For example, strong samples at 0, 120, 250 and 400 ms make four within 500 ms, so
            // one shake is reported. Clearing the list means the next shake needs four fresh
            // samples.
            if (strongSamples.size >= MIN_STRONG_SAMPLES) {
                strongSamples.clear()
                listener.onShake()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    private companion object {
        /** acceleration (m/s²) counted as strong: well above gravity */
        const val THRESHOLD = 13f
        const val WINDOW_MS = 500L
        const val MIN_STRONG_SAMPLES = 4
    }
}
