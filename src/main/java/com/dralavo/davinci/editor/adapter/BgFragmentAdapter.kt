package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dralavo.davinci.editor.BgListFragment
import com.dralavo.davinci.editor.module.bean.CategoryItem

/**
 * Pages of the background panel: first the phone's pictures (with the "from album" and "clear
 * background" entries), then one page per server category; the first of those selects its first
 * background by itself.
 */
class BgFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {

    private val categories = ArrayList<CategoryItem>()

    fun setData(data: List<CategoryItem>) {
        categories.clear()
        categories.add(CategoryItem().apply {
            type = LOCAL_CATEGORY
            name = LOCAL_TITLE
        })
        categories.addAll(data.filter { !it.type.isNullOrEmpty() })
        notifyDataSetChanged()
    }

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Fragment {
        val category = categories[position]
        return BgListFragment.newInstance(category.type ?: "", position == 0, position == 1)
    }

    override fun getPageTitle(position: Int): CharSequence? = categories.getOrNull(position)?.name ?: ""

    companion object {
        /** Key of the phone's pictures in the view model's lists. */
        const val LOCAL_CATEGORY = "local"
        private const val LOCAL_TITLE = "本地"
    }
}
