package com.bi.minivideo.musicphotoalbum

/**
 * A function object that builds a new AudioTranscoder on every invoke call.
 */
internal object AudioTranscodeFactory : () -> com.ycloud.api.process.AudioTranscoder {
    override fun invoke(): com.ycloud.api.process.AudioTranscoder = com.ycloud.api.process.AudioTranscoder()
}
