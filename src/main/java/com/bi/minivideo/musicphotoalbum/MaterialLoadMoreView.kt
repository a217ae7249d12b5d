package com.bi.minivideo.musicphotoalbum

import com.bi.musicphotoalbum.R
import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * The end cell of the horizontal material list: a spinner while the next page loads, a retry text when it
 * failed, nothing once every page is there.
 */
class MaterialLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.music_album_load_more

    override fun getLoadingViewId(): Int = R.id.music_album_load_more_loading

    override fun getLoadFailViewId(): Int = R.id.music_album_load_more_fail

    override fun getLoadEndViewId(): Int = R.id.music_album_load_more_end
}
