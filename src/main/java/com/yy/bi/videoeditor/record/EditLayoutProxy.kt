/*
 * Chooses which fragment layout to inflate according to whether the edit options contain a camera
 * type. Each property works the type out again on every read, so the result follows the current
 * state of editOptions.
 */
package com.yy.bi.videoeditor.record

import android.content.Context
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.bean.VideoEditOptions

class EditLayoutProxy(context: Context, private val editOptions: VideoEditOptions?) {

    enum class LayoutType {
        NORMAL,
        CAMERA
    }

    val layoutType: LayoutType
        get() {
            // A null editOptions makes the safe call yield null, and null == true is false, so the
            // result falls back to NORMAL.
            return if (editOptions?.containCameraType() == true) LayoutType.CAMERA
            else LayoutType.NORMAL
        }
    val roundBgId: Int?
        get() = when (layoutType) {
            LayoutType.NORMAL -> R.id.video_record_round_bg
            LayoutType.CAMERA -> R.id.video_record_round_bg
        }


    val layoutId: Int
        get() = when (layoutType) {
            LayoutType.NORMAL -> R.layout.ve_video_edit_fragment
            // The camera variant gets its own layout resource.
            LayoutType.CAMERA -> R.layout.ve_video_edit_fragment_with_camera
        }

}
