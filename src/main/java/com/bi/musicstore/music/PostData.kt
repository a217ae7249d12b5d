package com.bi.musicstore.music

/**
 * The server's answer to a posted music: the music as it was stored.
 */
class PostData(val musicItem: MusicItem? = null)
