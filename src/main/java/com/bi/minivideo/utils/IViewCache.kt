package com.bi.minivideo.utils

import android.content.Context
import android.view.View

/**
 * Views inflated ahead of time, handed out by layout id.
 */
interface IViewCache {

    fun getView(inflateContext: Context?, resId: Int): View

    fun cacheViews(context: Context?, resId: Int, cacheSize: Int)

    fun clear(resId: Int)
}
