// Replacement for the maker's list helpers (com.duowan.biger, not in the tree), written from its callers: a list adapter of titled sections whose items are laid out in rows of numColumns.
package com.duowan.biger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter<S, T> extends BaseAdapter {

    public static class Section<S, T> {
        public final S section;
        public final List<T> items;

        public Section(S section, List<T> items) {
            this.section = section;
            this.items = items;
        }
    }

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ROW = 1;

    protected final Context context;
    private final int numColumns;
    /** Each list row: a section title (S) or the items of one row (List<T>). */
    private final List<Object> rows = new ArrayList<>();

    public SectionedAdapter(Context context, List<Section<S, T>> sections, int numColumns) {
        this.context = context;
        this.numColumns = Math.max(1, numColumns);
        setSections(sections);
    }

    public void setSections(List<Section<S, T>> sections) {
        rows.clear();
        if (sections != null) {
            for (Section<S, T> section : sections) {
                rows.add(new Object[]{section.section});
                for (int i = 0; i < section.items.size(); i += numColumns) {
                    rows.add(new ArrayList<>(section.items.subList(i, Math.min(i + numColumns, section.items.size()))));
                }
            }
        }
        notifyDataSetChanged();
    }

    protected abstract View getSectionView(S section, View convertView, ViewGroup parent);

    protected abstract View getRowView(List<T> rowItems, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Object[] ? TYPE_SECTION : TYPE_ROW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof Object[]) {
            return getSectionView((S) ((Object[]) row)[0], convertView, parent);
        }
        return getRowView((List<T>) row, convertView, parent);
    }
}
