/*
 * Appends cached EntranceItem values to the list it receives, sorted by ascending order using the
 * nested comparator's shared instance; an empty cache leaves the list unchanged.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.basesdk.data.DataCache
import com.bi.minivideo.main.camera.edit.model.EntranceItem
import com.yy.mobile.util.FP
import io.reactivex.functions.Consumer

/**
 * Cached 된 entrance 를 load 한다.
 */
internal class CachedEntranceLoader<T> : Consumer<ArrayList<EntranceItem>> {
    override fun accept(entranceItemList: ArrayList<EntranceItem>) {
        val cachedMap = DataCache.getInstance().getAll(EntranceItem::class.java, true)
        if (!FP.empty(cachedMap)) {
            // Copying the map values into a new list lets the sort run without touching the cache
            // map.
            val cachedList: MutableList<EntranceItem> = ArrayList(cachedMap!!.values)
            cachedList.sortWith(EntranceOrderComparator.ORDER_COMPARATOR)
            entranceItemList.addAll(cachedList)
        }
    }

    /**
     * entrance 정렬을 위한 comparator 클래스
     */
    class EntranceOrderComparator<T> : Comparator<EntranceItem> {
        override fun compare(left: EntranceItem, right: EntranceItem): Int {
            // Ascending by order: items with order 3 and 5 compare as -2, so the order-3 item
            // comes first.
            return left.order - right.order
        }

        companion object {
            /**
             * One shared stateless instance serves every sort.
             */
            val ORDER_COMPARATOR = EntranceOrderComparator<Any?>()
        }
    }
}
