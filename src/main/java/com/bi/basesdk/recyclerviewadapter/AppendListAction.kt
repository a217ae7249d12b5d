/*
 * Appends a list to an adapter's dataList and returns addAll's result; it takes no lock itself.
 */
package com.bi.basesdk.recyclerviewadapter

private class AppendListAction(val adapter: ConcurrentBaseRecyclerViewAdapter<*, Any?>,
                               val list: List<Any?>) : () -> Boolean {
    override fun invoke(): Boolean = adapter.dataList.addAll(list)
}
