/*
 * Returns the adapter's live dataList reference rather than a copy, and takes no lock.
 */
package com.bi.basesdk.recyclerviewadapter

private class GetDataListAction (val adapter: ConcurrentBaseRecyclerViewAdapter<*, Any?>): () -> List<Any?> {
    override fun invoke(): List<Any?> = adapter.dataList
}
