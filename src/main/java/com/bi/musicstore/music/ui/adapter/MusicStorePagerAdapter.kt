/*
 * Supplies the music store's two tabs, local music at position 0 and featured at position 1, as
 * pager fragments. Both categories are built from string resources when the adapter is created.
 * getItem looks up the category by position, creates the matching fragment and caches it in a
 * SparseArray by position. Later calls for that position return the same instance instead of a new
 * one.
 */
package com.bi.musicstore.music.ui.adapter

import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.ui.MSBaseFragment
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicLocalFragment

/**
 * 音乐商店分类列表适配器
 */
class MusicStorePagerAdapter(ctx: Context, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

   /**
    * Both categories use id 0 and an empty third argument, so getItem tells them apart only by
    * equals against these two fields.
    */
   private val localCat =
       MusicCategory(0, ctx.getString(R.string.music_store_local_music_tab_name), "")
    private val featuredCat =
        MusicCategory(0, ctx.getString(R.string.music_store_default_music_tab_name), "")

    // 菜单列表
    private val menuList = arrayListOf<MusicCategory>()
    //缓存
    private val fragments = SparseArray<Fragment>()

    init {
        // Insertion order fixes the tab positions: local is 0 and featured is 1.
        menuList.add(0, localCat)
        menuList.add(1, featuredCat)
    }

    override fun getCount(): Int {
        return menuList.size
    }

    fun getData(): ArrayList<MusicCategory>{
        // Returns a copy, so callers cannot change the pager's own tab list.
        return ArrayList(menuList)
    }
    override fun getItem(position: Int): Fragment {
        // A cached fragment is returned as is, without creating a new one.
        if (fragments.get(position) != null) return fragments.get(position)
        var fragment: MSBaseFragment
        val category = menuList[position]
        if (category == localCat) {
            fragment = MusicLocalFragment.newInstance()
        } else if (category == featuredCat) {
            fragment = MusicFeaturedFragment.newInstance(category)
        } else {
            // A category matching neither field gets a plain Fragment, which is not cached.
            return Fragment()
        }
        fragments.put(position, fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menuList[position].name
    }
}
