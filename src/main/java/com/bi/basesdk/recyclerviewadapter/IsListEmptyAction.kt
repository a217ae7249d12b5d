/*
 * Reports whether an adapter's dataList is empty, reading it without taking the lock.
 */
package com.bi.basesdk.recyclerviewadapter

private class IsListEmptyAction(val adapter: ConcurrentBaseRecyclerViewAdapter<*, Any?>) : () -> Boolean {
    override fun invoke(): Boolean = adapter.dataList.isEmpty()
}
