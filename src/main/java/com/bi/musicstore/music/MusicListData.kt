/*
 * Value holder pairing an optional music item list with category id, cursor and end flag.
 */
package com.bi.musicstore.music

data class MusicListData(
    val dataList: List<MusicItem>? = null,
    val categoryId: Int = 0 ,
    val nextCursor: Long = 0,
	val isEnd: Boolean = false
)
