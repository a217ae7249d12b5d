package com.bi.basesdk.upload

import com.bi.basesdk.http.DefaultEnvRepository
import io.reactivex.Observable

/**
 * Tells the server of a music the user uploaded to OSS (its file url, length, name ...), as an
 * attachment of the music type; true when the server took it.
 */
object MusicUploadService : DefaultEnvRepository<VideoUploadApi>(false) {
    // The attachment type of an uploaded music.
    private const val TYPE_MUSIC = 1

    override fun getType(): Class<VideoUploadApi> = VideoUploadApi::class.java

    fun upload(meta: MusicFileMeta): Observable<Boolean> {
        return api.uploadAttachment(TYPE_MUSIC, meta.jsonString()).map { it.isSuccess() }
    }
}
