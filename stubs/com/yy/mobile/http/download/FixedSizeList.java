// Replacement for the YY mobile bounded list (not served), written from its callers.
package com.yy.mobile.http.download;

import java.util.ArrayList;

/**
 * A list of at most maxSize items: adding past it drops the oldest. Every add and drop is reported
 * to updateItem.
 */
public class FixedSizeList<T> extends ArrayList<T> {
    private int maxSize;

    public FixedSizeList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized boolean add(T item) {
        super.add(item);
        T removed = size() > maxSize ? remove(0) : null;
        updateItem(item, removed);
        return true;
    }

    /** Drops the oldest items until at most maxSize are left. */
    public synchronized void updateMaxSize(int maxSize) {
        this.maxSize = maxSize;
        while (size() > maxSize) {
            updateItem(null, remove(0));
        }
    }

    /** Called with the item just added and the item dropped; either may be null. */
    protected void updateItem(T addedItem, T removedItem) {
    }
}
