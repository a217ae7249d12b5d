/*
 * Marks a debug effect item as already downloaded at 100 percent and points its zip path at the
 * effect directory's debug folder, so later download steps skip it.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.storage.AppFileStorage
import io.reactivex.functions.Consumer
import java.io.File

internal object DebugItemPreparer : Consumer<LocalEffectItem> {
    override fun accept(item: LocalEffectItem) {
        if (item.isDebug) {
            item.state = 3
            item.downloadPercent = 100
            item.zipPath = AppFileStorage.getEffectDir() + File.separator + "debug"
        }
    }
}
