/*
 * Exposes the uploaded-music records kept by UploadedMusicAccessor as MusicItem lists, either as a
 * one-off read or as an ObjectBox subscription that re-emits on change, and stores new uploads
 * through the same accessor. Both read paths convert each UploadedMusic with toMusicItem, so order
 * follows the accessor's id-sorted query.
 */
package com.bi.minivideo.main.uploadedmusic

import com.bi.baseapi.music.service.IUploadedMusicService
import com.bi.basesdk.upload.MusicFileMeta
import com.bi.minivideo.main.music.db.UploadedMusic
import com.bi.musicstore.music.MusicItem
import io.objectbox.reactive.DataTransformer
import io.objectbox.reactive.SubscriptionBuilder
import tv.athena.annotation.ServiceRegister

/**
 * impl for [IUploadedMusicService]
 */
@ServiceRegister(serviceInterface = IUploadedMusicService::class)
class UploadedMusicService : IUploadedMusicService {
    override fun getAllMusicList(): List<MusicItem> {
        // Returns at most 1000 items, because the accessor reads with find(0, 1000).
        return UploadedMusicAccessor.findAll().map { it.toMusicItem() }
    }

    override fun getQueryAll(): SubscriptionBuilder<List<MusicItem>> {
        return UploadedMusicAccessor.getQueryAll()
            .subscribe()
            .transform(MusicItemTransformer)
    }

    /**
     * Runs on every subscription emission, so observers receive MusicItem lists rather than
     * database entities.
     */
    private object MusicItemTransformer : DataTransformer<List<UploadedMusic>, List<MusicItem>> {
        override fun transform(list: List<UploadedMusic>): List<MusicItem> {
            return list.map { it.toMusicItem() }
        }
    }

    override fun insert(meta: MusicFileMeta, coverPath: String) {
        UploadedMusicAccessor.save(meta, coverPath)
    }
}
