/*
 * Binds each sticker cell. Type 2 gets the gallery icon and any other type loads its thumbnail, or
 * its full picture, through Glide. The spinner follows DeBitmapLoader.isLoading, so a cell changes
 * only when the fragment calls notifyDataSetChanged after a download starts or ends.
 */
package com.dralavo.davinci.editor.adapter

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader

/**
 * Cells of a sticker page: the "from album" entry (type 2) and server stickers (type 0, with a
 * spinner while their picture downloads).
 */
class StickerListAdapter(private val fragment: Fragment) : BaseQuickAdapter<StickerItem, BaseViewHolder>(R.layout.de_item_material, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: StickerItem) {
        val image = helper.getView<ImageView>(R.id.materialIv)
        if (item.type == 2) {
            // Clears any pending Glide load, so a recycled cell's earlier picture cannot replace
            // the icon.
            Glide.with(fragment).clear(image)
            image.scaleType = ImageView.ScaleType.CENTER
            image.setImageResource(android.R.drawable.ic_menu_gallery)
        } else {
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(fragment).load(item.thumbUrl ?: item.imageUrl).into(image)
        }
        helper.setGone(R.id.materialProgress, item.type == 0 && DeBitmapLoader.isLoading(item.imageUrl))
        // Sticker cells are never framed.
        helper.setGone(R.id.materialSelected, false)
    }
}
