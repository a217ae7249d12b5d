package com.bi.minivideo.musicphotoalbum

import com.duowan.bi.entity.MaterialItem
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.functions.Consumer

/**
 * On any error it still runs applyMaterial for the item on YYTaskExecutor, but skips the cover
 * bitmap step that BitmapConsumer performs.
 */
internal class MaterialErrorConsumer(
    val activity: MusicPhotoAlbumEditActivity,
    val item: MaterialItem
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        YYTaskExecutor.execute(ApplyMaterialFallbackRunnable(this))
    }
}
