/*
 * Pre-inflates layout views on an IO thread and hands them out later, with one queue per layout
 * resource id. cacheViews runs cacheViewsInternal on Schedulers.io(), which swaps in a fresh
 * LinkedBlockingQueue for that id and fills it with cacheSize inflated views. getView polls that
 * queue and inflates on the calling thread when the queue is missing or empty. The map is
 * concurrent, so background filling and caller reads can overlap. clear drops one queue, or all of
 * them for id 0.
 */
package com.bi.minivideo.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.yy.mobile.util.log.MLog
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import tv.athena.util.RuntimeInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

/**
 * 提前创建view的方法工具类
 */
class ViewCacheManager : IViewCache {

    private val appContext: Context get() = RuntimeInfo.sAppContext

    private val viewQueues = ConcurrentHashMap<Int, LinkedBlockingQueue<View>>()

    private fun cacheViewsInternal(context: Context?, resId: Int, cacheSize: Int) {
        var start = System.currentTimeMillis()
        // A cacheSize below 1 or a non-positive id returns early and leaves any existing queue
        // untouched.
        if (cacheSize < 1 || resId <= 0) {
            return
        }
        try {
            // The old queue is emptied before the new one is registered, so a getView call made
            // during filling may find the new queue empty and inflate for itself.
            viewQueues[resId]?.clear()
            val viewQueue = LinkedBlockingQueue<View>()
            viewQueues[resId] = viewQueue

            val inflateContext = context ?: appContext

            for (i in 1..cacheSize) {
                viewQueue.add(LayoutInflater.from(inflateContext).inflate(resId, null))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MLog.error("ViewCacheManager", " cacheViewsInternal error, e = %s ", e.message)
        }
    }

    override fun getView(inflateContext: Context?, resId: Int): View {
        var start = System.currentTimeMillis()
        var view: View? = null
        val viewQueue = viewQueues[resId]
        if (viewQueue != null) {
            try {
                view = viewQueue.poll()
            } catch (e: Exception) {
                e.printStackTrace()
                MLog.error("ViewCacheManager", " getView error, e = %s ", e.message)
            }
        }
        if (view == null) {
            val context = inflateContext ?: appContext
            view = LayoutInflater.from(context).inflate(resId, null)
        }
        return view as View
    }

    override fun cacheViews(context: Context?, resId: Int, cacheSize: Int) {
        Single.create(SingleOnSubscribe<Int> { cacheViewsInternal(context, resId, cacheSize) }).subscribeOn(Schedulers.io()).subscribe()
    }

    override fun clear(resId: Int) {
        // Id 0 acts as "clear everything"; any other id removes just that queue.
        if (resId == 0) {
            viewQueues.clear()
        } else {
            viewQueues.remove(resId)
        }
    }
}
