/*
 * Appends the item from EntranceItem.createDefaultMusicItem to the end of the list it receives.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.EntranceItem
import io.reactivex.functions.Consumer

/**
 * 기본 음악 entrance 를 load 한다.
 */
internal class DefaultMusicEntranceLoader<T> : Consumer<ArrayList<EntranceItem>> {
    override fun accept(entranceItemList: ArrayList<EntranceItem>) {
        entranceItemList.add(EntranceItem.createDefaultMusicItem())
    }
}
