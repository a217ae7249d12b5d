/*
 * Binds selected local media entries to a horizontal strip of thumbnails. Each item's path is
 * loaded through the image service, a duration label is shown for every type except 1, and taps
 * are forwarded to an optional listener. The listener receives the holder's layout position at
 * click time, so it matches the list as it stands when tapped rather than when the item was bound.
 */
package com.bi.minivideo.main.camera.localvideo

import android.widget.ImageView
import com.bi.baseapi.service.image.IImageService
import com.bi.baseapi.service.image.ImageLoadOptions
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.utils.DurationFormatter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import tv.athena.core.axis.Axis

class VideoSelectAdapter(data: MutableList<LocalInfo>) : BaseQuickAdapter<LocalInfo, BaseViewHolder>(R.layout.fragment_video_selected_bottom_item, data) {

    var itemClickListener: ISelectItemClickListener? = null

    override fun convert(helper: BaseViewHolder, item: LocalInfo?) {
        item ?: return

        val selectView = helper.getView<ImageView>(R.id.select_img)
        selectView?.let {
            Axis.getService(IImageService::class.java)?.universalLoadUrl(
                    item.path, selectView,
                    R.drawable.input_multi_image_item_placeholder,
                    false,
                    false,
                    ImageLoadOptions(false, DiskCacheStrategy.RESOURCE),
                    false,
                    -1
            )
        }
        if (item.type == 1) {
            helper.setVisible(R.id.video_time, false)
        } else {
            helper.setVisible(R.id.video_time, true)
        }
        // The duration is clip end minus clip start in ms, falling back to durationMs and 0 when
        // clipInfo is null. For example, start 1500 and end 6300 give 4800 ms, which is 4.8 s
        // rounded to 5 before formatting. The text is set even when the label is hidden.
        helper.setText(R.id.video_time,
                DurationFormatter.formatDuration(Math.round(((item.clipInfo?.clipEnd ?: item.durationMs) - (item.clipInfo?.clipStart
                        ?: 0L)) / 1000f))
        )

        // Type 2 goes to onVideoClick; every other type, including 1, goes to onImageClick.
        helper.itemView?.setOnClickListener {
            if (item.type == 2) {
                itemClickListener?.onVideoClick(helper.layoutPosition, item)
            } else {
                itemClickListener?.onImageClick(helper.layoutPosition, item)
            }
        }
        //删除
        helper.getView<ImageView>(R.id.select_del)?.setOnClickListener {
            itemClickListener?.onDeleteClick(helper.layoutPosition, item)
        }

    }

    interface ISelectItemClickListener {
        fun onVideoClick(pos: Int, item: LocalInfo)
        fun onImageClick(pos: Int, item: LocalInfo)
        fun onDeleteClick(pos: Int, item: LocalInfo)
    }
}
