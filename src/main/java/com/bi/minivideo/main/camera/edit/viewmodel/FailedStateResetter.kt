/*
 * Returns a failed item (state 6) to state 0, so downloadEffect checks and downloads it again.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import io.reactivex.functions.Consumer

internal object FailedStateResetter : Consumer<LocalEffectItem> {
    override fun accept(item: LocalEffectItem) {
        if (item.state == 6) {//如果下载失败，改变状态重新下载
            item.state = 0
        }
    }
}
