/*
 * Recording lifecycle states whose ordinals 0, 1 and 2 are the codes fromCode maps back, with any
 * other code falling back to NONE.
 */
package com.yy.bi.videoeditor.record

/**
 * 0: none
 * 1: record
 * 2: finish
 */
enum class RecordState {
    NONE,
    RECORDING,
    FINISH;

    companion object {
        fun fromCode(code: Int): RecordState {
            return when (code) {
                0 -> NONE
                1 -> RECORDING
                2 -> FINISH
                else -> NONE
            }
        }
    }
}
