/*
 * Decodes an MP3 file on a background thread and turns it into a series of spectra with
 * SpectrumProvider. Each spectrum goes to a RhythmDivider, and the listener gets either the
 * divider's result or an error message. The divider is prepared with the first spectrum's size
 * before any process call.
 */
package com.yy.app.audioanalyzer

import com.badlogic.audio.analysis.SpectrumProvider
import com.badlogic.audio.io.MP3Decoder
import java.io.File
import java.io.FileInputStream
import kotlin.concurrent.thread

class AudioAnalyzer {

    companion object {

        /**
         * Slice Audio
         */
        fun divideAudioByRhythm(
            mp3FilePath: String,
            divideAudioByRhythmListener: DivideRhythmListener
        ) {

            val HOP_SIZE = 512
            val algorithm = RhythmDivider(HOP_SIZE)
            val file = File(mp3FilePath)
            // This check runs on the caller's thread, so onError can arrive before the method
            // returns. All later callbacks come from the worker thread.
            if (!file.exists()) {
                divideAudioByRhythmListener.onError("MP3 File Not Found")
                return
            }
            thread {
                println("Fragmenting Starting")
                var input: FileInputStream? = null
                val result = try {

                    input = FileInputStream(mp3FilePath)
                    val stream = MP3Decoder(input)

                    // A window of 1024 with a hop of 512 makes each spectrum overlap the previous
                    // one by half.
                    val analyzer = SpectrumProvider(stream, 1024, HOP_SIZE, true)
                    var spectrum = analyzer.nextSpectrum()

                    algorithm.prepare(spectrum.size)

                    // feed every spectrum to the divider until the analyzer has no more data
                    do {
                        algorithm.process(analyzer, spectrum)
                        spectrum = analyzer.nextSpectrum()
                    } while (spectrum != null)

                    algorithm.result()
                } catch (e: Exception) {
                    e.printStackTrace()
                    divideAudioByRhythmListener.onError(e.message ?: "MP3 Decoding Failed")
                    null
                } finally {
                    input?.close()
                }
                // The catch branch yields null, so onResult runs only when decoding and division
                // both completed.
                result?.let { divideAudioByRhythmListener.onResult(it) }

            }
        }
    }

    interface AnalyzerMarker

    interface DivideRhythmListener {
        fun onResult(spectrum: ArrayList<Float>)
        fun onError(errorDesc: String)
    }

}
