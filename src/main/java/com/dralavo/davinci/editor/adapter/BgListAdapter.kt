/*
 * Binds each background cell according to the item's type. Types 1 and 2 show a platform icon,
 * type 3 loads a file from localUrl, and any other type loads a thumbnail URL. A type-0 cell shows
 * a spinner while DeBitmapLoader is fetching its background or mask file. setSelectedItem stores
 * one item and redraws every cell, and convert frames the cell that matches it.
 */
package com.dralavo.davinci.editor.adapter

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.util.DeBitmapLoader
import java.io.File

/**
 * Cells of a background page: the "from album" (type 2) and "clear" (type 1) entries, server
 * backgrounds (type 0, with a spinner while their files download) and phone pictures (type 3).
 * The background in use is framed.
 */
class BgListAdapter(private val fragment: Fragment) : BaseQuickAdapter<BgItem, BaseViewHolder>(R.layout.de_item_material, ArrayList()) {

    /**
     * Null means no cell is framed.
     */
    private var selectedItem: BgItem? = null

    fun setSelectedItem(item: BgItem?) {
        selectedItem = item
        notifyDataSetChanged()
    }

    /**
     * Type 3 turns localUrl into a File, or passes null when there is no localUrl. The other
     * server types load thumbUrl and fall back to bgUrl.
     */
    override fun convert(helper: BaseViewHolder, item: BgItem) {
        val image = helper.getView<ImageView>(R.id.materialIv)
        when (item.type) {
            1 -> showIcon(helper, image, android.R.drawable.ic_menu_close_clear_cancel)
            2 -> showIcon(helper, image, android.R.drawable.ic_menu_gallery)
            3 -> showPicture(image, item.localUrl?.let { File(it) })
            else -> showPicture(image, item.thumbUrl ?: item.bgUrl)
        }
        // Only server backgrounds show the spinner. It stays on while either of their two files is
        // still downloading.
        val downloading = item.type == 0 && (DeBitmapLoader.isLoading(item.bgUrl) || DeBitmapLoader.isLoading(item.maskUrl))
        helper.setGone(R.id.materialProgress, downloading)
        val selected = selectedItem
        // A cell matches if it is the same instance, or if it has the same non-null id and the
        // same type. For example, a gallery picture with id "42" (type 3) does not frame a server
        // background with id "42" (type 0).
        helper.setGone(R.id.materialSelected, selected != null && (selected === item || (selected.id != null && selected.id == item.id && selected.type == item.type)))
    }

    /**
     * Clears any pending Glide load first, so a recycled cell's earlier request cannot replace the
     * icon.
     */
    private fun showIcon(helper: BaseViewHolder, image: ImageView, icon: Int) {
        Glide.with(fragment).clear(image)
        image.scaleType = ImageView.ScaleType.CENTER
        image.setImageResource(icon)
        helper.getView<View>(R.id.materialProgress).visibility = View.GONE
    }

    private fun showPicture(image: ImageView, source: Any?) {
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(fragment).load(source).into(image)
    }
}
