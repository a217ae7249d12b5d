package com.dralavo.davinci.editor.module

/**
 * State of one request. [status]: 0 loaded, 1 failed, 2 loading. [totalPage] is the page count
 * of a paged list as the server reported it (1 when unknown).
 */
data class LoadResult(val status: Int, val totalPage: Int = 1) {
    companion object {
        const val LOADED = 0
        const val FAILED = 1
        const val LOADING = 2
    }
}
