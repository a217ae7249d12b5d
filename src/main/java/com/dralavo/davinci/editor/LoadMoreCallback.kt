/*
 * Runs the given lambda each time the list adapter asks for more items.
 */
package com.dralavo.davinci.editor

import com.chad.library.adapter.base.BaseQuickAdapter

private class LoadMoreCallback(private val action: () -> Unit) :
    BaseQuickAdapter.RequestLoadMoreListener {

    override fun onLoadMoreRequested() {
        action.invoke()
    }
}
