/*
 * Thin data layer that passes each music-store request to the service from MSServices. The suspend
 * calls run on the IO dispatcher. Every method returns null, or does nothing, when that service is
 * null.
 */
package com.bi.musicstore.music.ui.repo

import com.bi.musicstore.music.IMusicService
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicResult
import com.bi.musicstore.music.PostData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MusicStoreRepository {

    /**
     * Resolved on first use and then kept. It may be null, and then each call below
     * short-circuits.
     */
    private val mService: IMusicService? by lazy {
        MSServices.musicService
    }

    suspend fun fetchCategory(): MusicResult<List<MusicCategory>>? {
        // The service call runs on Dispatchers.IO, so callers on the main thread are not blocked.
        return withContext(Dispatchers.IO) {
            mService?.fetchCategory()
        }
    }

    suspend fun fetchMusicList(categoryId: Int, nextId: Long?): MusicResult<MusicListData>? {
        return withContext(Dispatchers.IO) {
            mService?.fetchMusicList(categoryId, nextId)
        }
    }

    suspend fun postMusic(musicItem: MusicItem, uploadUrl: String): MusicResult<PostData>? {
        return withContext(Dispatchers.IO) {
            mService?.postMusic(musicItem, uploadUrl)
        }
    }

    suspend fun searchMusic(searchKeyword: String, nextCursor: Long?): MusicResult<MusicListData>? {
        return withContext(Dispatchers.IO) {
            mService?.searchMusic(searchKeyword, nextCursor)
        }
    }

    /**
     * Not suspending: the call runs on the caller's thread and reports back only through the
     * listener.
     */
    fun uploadFile(filepath: String, listener: MSUploadListener) {
        mService?.uploadFile(filepath, listener)
    }
}
