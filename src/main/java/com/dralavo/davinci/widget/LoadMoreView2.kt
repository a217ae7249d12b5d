package com.dralavo.davinci.widget

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.dralavo.davinci.R

/**
 * The load-more cell at the end of the editor's horizontal material lists: a spinner while the
 * next page loads, "retry" after a failure, nothing once the list is complete.
 */
class LoadMoreView2 : LoadMoreView() {

    init {
        setLoadMoreEndGone(true)
    }

    override fun getLayoutId(): Int = R.layout.de_view_load_more

    override fun getLoadingViewId(): Int = R.id.deLoadMoreLoading

    override fun getLoadFailViewId(): Int = R.id.deLoadMoreFail

    override fun getLoadEndViewId(): Int = R.id.deLoadMoreEnd
}
