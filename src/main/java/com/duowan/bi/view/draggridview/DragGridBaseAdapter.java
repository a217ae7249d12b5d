package com.duowan.bi.view.draggridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter base for {@link DragGridView}. It holds the items in one live list; a drag in the grid
 * swaps two entries of that list (see {@link #swap(int, int)}), so subclasses that keep state by
 * position must move it the same way.
 */
public abstract class DragGridBaseAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int columnCount;

    /** The live item list; {@link #getData()} returns this same list. */
    protected List<T> items = new ArrayList<>();

    protected DragGridBaseAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public List<T> getData() {
        return items;
    }

    /** Adds the items; with clearFirst the old ones are dropped first. Null adds nothing. */
    public void setData(List<T> list, boolean clearFirst) {
        if (clearFirst) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Swaps two entries; called by the grid when the dragged item passes over another cell. */
    public void swap(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size() || from == to) {
            return;
        }
        Collections.swap(items, from, to);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
