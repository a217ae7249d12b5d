/*
 * Empties an adapter's dataList without taking any lock itself.
 */
package com.bi.basesdk.recyclerviewadapter

private class ClearListAction (val adapter: ConcurrentBaseRecyclerViewAdapter<*, Any?>): () -> Unit {
    override fun invoke() { adapter.dataList.clear() }
}
