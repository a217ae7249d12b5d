/*
 * Keeps the categories that have a type and builds a StickerListFragment for each position, with
 * the album entry only on page 0.
 */
package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dralavo.davinci.editor.StickerListFragment
import com.dralavo.davinci.editor.module.bean.CategoryItem

/** Pages of the sticker panel, one per category; the first starts with the "from album" entry. */
class StickerFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {

    private val categories = ArrayList<CategoryItem>()

    fun setItems(items: List<CategoryItem>) {
        categories.clear()
        // Categories with a null or empty type are dropped, so positions count only the categories
        // that are kept.
        categories.addAll(items.filter { !it.type.isNullOrEmpty() })
        notifyDataSetChanged()
    }

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Fragment =
            StickerListFragment.newInstance(categories[position].type ?: "", position == 0)

    override fun getPageTitle(position: Int): CharSequence? = categories.getOrNull(position)?.name ?: ""
}
