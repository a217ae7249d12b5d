/*
 * Generic value holder for a result code, message, optional exception and optional typed data, all
 * defaulted.
 */
package com.bi.musicstore.music

data class MusicResult<T>(
    val code: Int = 0,
    val msg: String? = null,
    val exception: Throwable? = null,
    val data: T? = null
)
