package com.bi.minivideo.musicphotoalbum

import com.bi.baseui.utils.ToastUtil
import com.bi.musicphotoalbum.R

/**
 * When run, shows a toast with the invalid-effect string resource from R.
 */
internal object InvalidEffectToastTask : Runnable {
    override fun run() {
        ToastUtil.showToast(R.string.music_album_not_valid_effect)
    }
}
