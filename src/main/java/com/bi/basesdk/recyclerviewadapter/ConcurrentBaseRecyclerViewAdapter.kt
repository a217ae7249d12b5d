/*
 * Guards the adapter's item list with a read-write lock, so several readers can run together while
 * each writer gets sole access. Every public accessor goes through runWithReadLock or
 * runWithWriteLock, which unlock in finally, so an exception thrown inside a block still releases
 * the lock.
 */
package com.bi.basesdk.recyclerviewadapter

import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Base RecyclerView adapter class whose data can be safely modified in multiple threads
 * @param <T> type of the ViewHolder
 * @param <S> type of the data to be displayed
 */
abstract class ConcurrentBaseRecyclerViewAdapter<T : RecyclerView.ViewHolder, S> : RecyclerView.Adapter<T>() {

    private val lock = ReentrantReadWriteLock()
    private val writeLock = lock.writeLock()
    private val readLock = lock.readLock()

    /**
     * internal so that helpers in the same module can reach it; any access outside the lock
     * helpers is not guarded.
     */
    internal val dataList = mutableListOf<S>()

    fun getItem(position: Int): S? {
        return runWithReadLock {
            // A position outside 0 until size throws IndexOutOfBoundsException instead of
            // returning null, so call isPositionValid first; with 3 items only 0 to 2 pass.
            dataList[position]
        }
    }

    fun getListSize(): Int {
        return runWithReadLock {
            dataList.size
        }
    }

    fun isPositionValid(position: Int): Boolean {
        return runWithReadLock {
            position in dataList.indices
        }
    }

    fun addItem(item: S) {
        runWithWriteLock {
            dataList.add(item)
        }
    }

    fun setList(list: List<S>) {
        runWithWriteLock {
            // Clear and addAll run under one write lock, so no reader can see the list half
            // replaced.
            dataList.clear()
            dataList.addAll(list)
        }
    }

    protected fun <T> runWithWriteLock(t: () -> T): T {
        writeLock.lock()
        try {
            return t()
        } finally {
            writeLock.unlock()
        }
    }

    protected fun <T> runWithReadLock(t: () -> T): T {
        readLock.lock()
        try {
            return t()
        } finally {
            readLock.unlock()
        }
    }
}
