/*
 * Detects beats from spectral flux and returns the lengths of the pieces between them, in seconds.
 * Call prepare with the spectrum size, then process once per spectrum in time order, then result.
 * process keeps the previous spectrum and appends one flux value per call, and result reads the
 * whole flux list.
 */
package com.yy.app.audioanalyzer

import com.badlogic.audio.analysis.SpectrumProvider

/**
 * Finds the beats of a music by spectral flux (how much louder each band got since the last
 * spectrum) and divides the music at them: result() gives the lengths of the pieces between beats,
 * in seconds, none shorter than MIN_SEGMENT_S.
 */
class RhythmDivider(private val hopSize: Int) {

    /**
     * Bins beyond its size count as 0 in process, so before prepare every frame is compared with
     * silence.
     */
    private var lastSpectrum = FloatArray(0)
    private val flux = ArrayList<Float>()

    fun prepare(spectrumSize: Int) {
        lastSpectrum = FloatArray(spectrumSize)
        flux.clear()
    }

    fun process(provider: SpectrumProvider, spectrum: FloatArray) {
        var sum = 0f
        for (i in spectrum.indices) {
            // Only rises count: a band that got quieter adds nothing to the frame's flux.
            val diff = spectrum[i] - lastSpectrum.getOrElse(i) { 0f }
            if (diff > 0) {
                sum += diff
            }
        }
        // Copies at most lastSpectrum.size bins, so a spectrum longer than the prepared size does
        // not throw.
        spectrum.copyInto(lastSpectrum, endIndex = Math.min(spectrum.size, lastSpectrum.size))
        flux.add(sum)
    }

    fun result(): ArrayList<Float> {
        // Int over Float gives a Float: a hopSize of 1024 is about 0.0232 s per spectrum.
        val secondsPerSpectrum = hopSize / SAMPLE_RATE
        val beats = ArrayList<Float>()
        for (i in flux.indices) {
            // At i = 0 the window is flux[0..10], 11 values; in the middle of the list it holds
            // 21.
            val from = Math.max(0, i - THRESHOLD_WINDOW)
            val to = Math.min(flux.size - 1, i + THRESHOLD_WINDOW)
            var mean = 0f
            for (j in from..to) {
                mean += flux[j]
            }
            mean /= (to - from + 1)
            // A frame is a beat when its flux exceeds 1.5 times the local mean and is not below
            // either neighbour; a neighbour past either end counts as 0.
            val isPeak = flux[i] > mean * THRESHOLD_MULTIPLIER &&
                flux[i] >= flux.getOrElse(i - 1) { 0f } && flux[i] >= flux.getOrElse(i + 1) { 0f }
            if (isPeak) {
                beats.add(i * secondsPerSpectrum)
            }
        }
        val total = flux.size * secondsPerSpectrum
        val segments = ArrayList<Float>()
        var start = 0f
        // Beats at 0.3, 0.9 and 1.2 s with a total of 2.0 s give 0.9 and 1.1. A last piece under
        // 0.5 s is dropped, so the pieces can add up to less than the total; empty flux gives an
        // empty list.
        for (beat in beats + total) {
            if (beat - start >= MIN_SEGMENT_S) {
                segments.add(beat - start)
                start = beat
            }
        }
        return segments
    }

    companion object {
        private const val SAMPLE_RATE = 44100f
        private const val THRESHOLD_WINDOW = 10
        private const val THRESHOLD_MULTIPLIER = 1.5f
        private const val MIN_SEGMENT_S = 0.5f
    }
}
