// Replacement for the maker's nine-grid widget (com.duowan.gridwidget, not in the tree), written from its callers: the items of a NineGridView and how their cells are made.
package com.duowan.gridwidget;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class NineGridAdapter<V extends View, T> {

    protected final Context context;
    private final List<T> items;

    public NineGridAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Makes the cell view at index. */
    protected abstract V createItemView(Context context, int index);

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
