package com.bi.minivideo.expose.publish

import java.util.UUID

/**
 * The statistics state of the current publish: its session id and the code of its last level,
 * kept from the level that starts an upload until the upload ends.
 */
class PublishStatus private constructor() {
    private var session = ""
    private var code = 0

    fun sessionId(): String {
        if (session.isEmpty()) {
            session = UUID.randomUUID().toString()
        }
        return session
    }

    fun statCode(): Int = code

    fun paramStatCode(): Int = code

    fun onUploadStop() {
        code = 0
    }

    fun onUploadEnd() {
        session = ""
    }

    companion object {
        @JvmStatic
        val instance = PublishStatus()
    }
}
