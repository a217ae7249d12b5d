package com.bi.musicstore.music

/**
 * The music data of the store: categories, the music of a category and search (paged by a
 * cursor, null for the first page), and the upload of the user's own music.
 */
interface IMusicService {
    fun fetchCategory(): MusicResult<List<MusicCategory>>

    fun fetchMusicList(categoryId: Int, nextCursor: Long?): MusicResult<MusicListData>

    fun searchMusic(searchKeyword: String, nextCursor: Long?): MusicResult<MusicListData>

    fun postMusic(musicItem: MusicItem, uploadUrl: String): MusicResult<PostData>

    fun uploadFile(filepath: String, listener: MSUploadListener)
}
