/*
 * Holds the views of one local-media grid cell and squares its thumbnail at creation, so four
 * cells and three grid margins fill the screen width.
 */
package com.bi.minivideo.main.camera.localvideo

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.basesdk.util.ScreenUtils
import com.bi.minivideo.main.R
import com.yy.mobile.util.log.MLog

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val thumbnail: ImageView = itemView.findViewById(R.id.video_thumbnail) as ImageView

    val indexText: TextView = itemView.findViewById(R.id.video_time) as TextView

    val selectView: ImageView = itemView.findViewById(R.id.video_local_select) as ImageView

    val timeText: TextView = itemView.findViewById(R.id.video_select_index) as TextView

    init {
        adjustThumbnailSize()
    }

    // Four thumbnails per row, separated by three margins
    private fun adjustThumbnailSize() {
        val marginfinal = ScreenUtils.getInstance().getGridMargin()
        // For example, a screen width of 1080 and a margin of 12 leave 1044, so each thumbnail is
        // 261 px square.
        val bannerWidth: Float = ScreenUtils.getInstance().getScreenWidth() - marginfinal * 3
        var itemWidth = (bannerWidth / 4).toInt()
        MLog.debug("LocalAdapter", "adjustAlignScreenWidth，w = $itemWidth")
        // If the thumbnail has no layout params yet, new ones are created at the computed size; in
        // both cases width and height are then set equal.
        val lp = thumbnail.layoutParams ?: ViewGroup.LayoutParams(itemWidth, itemWidth)
        lp.height = itemWidth
        lp.width = itemWidth
        thumbnail.layoutParams = lp

    }
}
