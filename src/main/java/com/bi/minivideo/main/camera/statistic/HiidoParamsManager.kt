/*
 * Process-wide singleton around one shared HiidoParams, so every caller reads and writes the same
 * draft id and from code, with setFrom going through the same remapping.
 */
package com.bi.minivideo.main.camera.statistic

/**
 * Description : 用于保存 hiido 统计中，全局会用到的参数
 */
object HiidoParamsManager {
    private val params = HiidoParams(0L, 0)

    fun getDraftId(): Long = params.getDraftId()
    fun getFrom(): Int = params.getFrom()

    fun setFrom(from: Int) {
        params.setFrom(from)
    }

    fun setDraftId(draftId: Long) {
        params.setDraftId(draftId)
    }
}
