/*
 * Mutable holder for a draft id and a from code; setFrom remaps the incoming code before storing
 * it.
 */
package com.bi.minivideo.main.camera.statistic

data class HiidoParams(private var draftId: Long = 0, private var from: Int = 0) {
    fun getDraftId(): Long = draftId
    fun getFrom(): Int = from

    fun setDraftId(draftId: Long) {
        this.draftId = draftId
    }

    fun setFrom(from: Int) {
        // 1 is stored as 2, 3 as 1 and any other value as 99; the constructor stores its argument
        // unmapped.
        this.from = when (from) {
            1 -> 2
            3 -> 1
            else -> 99
        }
    }
}
