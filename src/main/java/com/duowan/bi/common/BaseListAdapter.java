/*
 * Backs an Android list adapter with a mutable List and uses each position as its item id. Every
 * mutator calls notifyDataSetChanged so the attached view redraws. add goes through insert, and
 * appendAll goes through addAll. getPage cuts the same list into fixed-size pages, using the count
 * from getPageCount.
 */
package com.duowan.bi.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public List<T> items;

    protected Context context;


    public BaseListAdapter(Context context) {
        // Starts with an empty ArrayList, so the mutators work without a null list.
        this(context, new ArrayList());
    }

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.items = list;
    }

    public void add(T item) {
        // Appends by inserting at the current size; a null item is then ignored by insert.
        insert(item, items == null ? 0 : items.size());
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void insert(T item, int index) {
        // Null items are skipped and no change notification fires.
        if (item != null) {
            items.add(index, item);
            notifyDataSetChanged();
        }
    }

    public boolean remove(T item) {
        if (item != null) {
            boolean removed = items.remove(item);
            notifyDataSetChanged();
            return removed;
        }
        return false;
    }

    public void addAll(List<T> list, boolean clears) {
        // Null or empty input leaves the list untouched even when clears is true, so a clearing
        // call with no data keeps the old rows.
        if (list != null && list.size() > 0) {
            if (clears) {
                items.clear();
            }
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void removeAt(int index) {
        // Indexes at or past the end are ignored without a notification.
        if (items.size() > index) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void appendAll(List<T> data) {
        addAll(data, false);
    }

    /**
     * Example with 23 items and pageSize 10: there are 3 pages and page 2 is the last, so toIndex
     * is 23 and rows 20 to 22 come back; page 3 returns null. The result is a subList view backed
     * by items.
     */
    public List<T> getPage(int page, int pageSize) {
        int cnt = getPageCount(pageSize);
        if (page >= cnt) {
            return null;
        }

        int fromIndex = page * pageSize;
        int toIndex;
        cnt--;
        if (page == cnt) {
            toIndex = items.size();
        } else {
            toIndex = (page + 1) * pageSize;
        }
        return items.subList(fromIndex, toIndex);
    }

    public int getPageCount(int pageSize) {
        // Rounds up so a partial last page counts; pageSize is expected to be positive.
        return items == null ? 0 : (int) Math.ceil((double) items.size() / pageSize);
    }
}
