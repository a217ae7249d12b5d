package com.bi.baseapi.music.service

import com.bi.basesdk.upload.MusicFileMeta
import com.bi.musicstore.music.MusicItem
import io.objectbox.reactive.SubscriptionBuilder

/**
 * The music the user has uploaded, kept on the device (looked up through Axis).
 */
interface IUploadedMusicService {

    fun getAllMusicList(): List<MusicItem>

    /** A subscription that delivers the whole list again whenever it changes. */
    fun getQueryAll(): SubscriptionBuilder<List<MusicItem>>

    fun insert(meta: MusicFileMeta, coverPath: String)
}
