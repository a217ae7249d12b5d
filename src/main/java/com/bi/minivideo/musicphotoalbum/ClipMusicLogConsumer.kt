package com.bi.minivideo.musicphotoalbum

import io.reactivex.functions.Consumer
import tv.athena.klog.api.KLog

/**
 * Logs each received integer under the MusicPhotoAlbumEditActivity tag and does nothing else.
 */
internal object ClipMusicLogConsumer : Consumer<Int> {

    override fun accept(integer: Int) {
        KLog.info("MusicPhotoAlbumEditActivity", "onclipMusic====$integer")
    }
}
