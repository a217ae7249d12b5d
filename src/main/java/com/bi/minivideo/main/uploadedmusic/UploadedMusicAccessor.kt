package com.bi.minivideo.main.uploadedmusic

import com.bi.basesdk.upload.MusicFileMeta
import com.bi.baseapi.service.objectbox.IObjectBoxService
import com.bi.basesdk.service.ServiceManager
import com.bi.minivideo.main.music.db.UploadedMusic
import com.bi.minivideo.main.music.db.UploadedMusic_
import io.objectbox.Box
import io.objectbox.query.Query

/**
 * Being responsible for saving and reading the uploaded music in database
 */
object UploadedMusicAccessor {
    /**
     * return object box [Box] for [UploadedMusic]
     */
    private val box: Box<UploadedMusic> = ServiceManager.getInstance().getService(IObjectBoxService::class.java).getBox(UploadedMusic::class.java)

    /**
     * save the new uploaded music into database
     *
     * @param meta [MusicFileMeta]
     * @param coverPath the cover file path of the music
     */
    fun save(meta: MusicFileMeta, coverPath: String) {
        val uploadedMusic = UploadedMusic()
        uploadedMusic.name = meta.musicName
        uploadedMusic.resourceUrl = meta.resourceUrl
        uploadedMusic.musicFilePath = meta.filePath
        uploadedMusic.coverPath = coverPath
        uploadedMusic.duration = meta.duration
        // A fresh entity is passed each time, so every call adds a new row rather than updating an
        // existing one.
        box.put(uploadedMusic)
    }

    /**
     * Built on first use and shared by getQueryAll and findAll, so both return rows in ascending
     * id order.
     */
    private var queryAll: Query<UploadedMusic>? = null

    /**
     * return [Query] which sorted by id
     */
    fun getQueryAll(): Query<UploadedMusic> {
        if (queryAll == null) {
            queryAll = box.query()
                .order(UploadedMusic_.id)
                .build()
        }
        return queryAll!!
    }

    /**
     * find all uploaded music from database synchronously, at most 1000 entries
     */
    fun findAll(): List<UploadedMusic> {
        if (queryAll == null) {
            queryAll = box.query()
                .order(UploadedMusic_.id)
                .build()
        }

        // Reads from offset 0 with a limit of 1000, so only the 1000 lowest ids are returned and
        // later rows are left out.
        return queryAll!!.find(0, 1000)
    }
}
