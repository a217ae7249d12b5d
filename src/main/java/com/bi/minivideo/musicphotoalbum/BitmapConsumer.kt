/*
 * Takes a received bitmap, posts it to the main thread as the activity's cover, and runs
 * applyMaterial for the item on YYTaskExecutor.
 */
package com.bi.minivideo.musicphotoalbum

import android.graphics.Bitmap
import com.duowan.bi.entity.MaterialItem
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.functions.Consumer

internal class BitmapConsumer(
    val activity: MusicPhotoAlbumEditActivity,
    val item: MaterialItem
) : Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap) {
        // These two tasks run on different threads, so this code sets no order between them.
        YYTaskExecutor.postToMainThread(PostBitmapRunnable(this, bitmap))
        YYTaskExecutor.execute(ApplyMaterialRunnable(this))
    }
}
