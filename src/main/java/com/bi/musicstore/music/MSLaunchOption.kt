package com.bi.musicstore.music

import java.io.File

/**
 * How the music store is opened: the services it uses (music data, host biz, ads), where it keeps
 * downloads, the clip length asked for (seconds, cut for real when needRealClip), the music
 * lengths it lists (ms; no upper bound unless set) and whether it offers the upload entry.
 */
class MSLaunchOption {
    lateinit var serviceApi: Class<out IMusicService>
    lateinit var bizApi: Class<out IBizService>
    var adApi: Class<out IAdService>? = null
    var cacheDir: File? = null
    var needRealClip = false
    var clipDurationS = 0L
    var minDurationMs = 0L
    var maxDurationMs = Long.MAX_VALUE
    var showUploadEntry = false
}
