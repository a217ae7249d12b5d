/*
 * Wraps a click listener so that a click within 800 ms of the last accepted one calls
 * onDoubleClick instead of onNoDoubleClick; subclasses override either hook.
 */
package com.bi.musicstore.music.utils

import android.os.SystemClock
import android.view.View

/**
 * @Title: NoDoubleClickListener
 * @Package com.bi.musicstore.music.utils
 * @Description: 防止重复点击
 *
 */
abstract class NoDoubleClickListener : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime > 800) {
            // Only accepted clicks reset the window.
            lastClickTime = SystemClock.elapsedRealtime()
            onNoDoubleClick(v)
        } else {
            onDoubleClick()
        }
    }

    protected open fun onDoubleClick() {
    }

    protected open fun onNoDoubleClick(v: View) {
    }

}
