/*
 * Keeps a flat list of found pictures but gives the list view rows of two, so adapter positions
 * are row indexes, not picture indexes. getView builds a row of two equal-width picture cells once
 * per recycled view. On each bind it turns the row position and column into a picture index and
 * stores that index as the cell's tag. onClick reads the tag back and opens the preview with the
 * whole list, the tapped index and the screen's paging state.
 */
package com.duowan.bi.materiallibrary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.duowan.bi.materiallibrary.view.MaterialLibPicLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The found pictures of the material search, two to a row. A tap opens the preview over all found
 * pictures, which goes on paging through the search.
 */
public class MaterialListAdapter extends BaseAdapter implements View.OnClickListener {
    private static final int COLUMNS = 2;

    private final MaterialSearchActivity activity;
    private final String imageProgress;
    private final ArrayList<TuKuDetail> items = new ArrayList<>();

    public MaterialListAdapter(MaterialSearchActivity activity, String imageProgress) {
        this.activity = activity;
        this.imageProgress = imageProgress;
    }

    /**
     * clear replaces the pictures, otherwise they are appended; null adds none. The preview reads
     * the total from the screen's paging state, not from here.
     */
    public void setData(List<TuKuDetail> list, int totalCount, boolean clear) {
        if (clear) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division of pictures by columns. For example, 5 pictures give (5 + 1) / 2 = 3
        // rows, the last holding one picture, and 0 pictures give 0 rows.
        return (items.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        // Returns a subList view backed by items, not a copy. For row 2 of 5 pictures it covers
        // index 4 only, because the end is capped at items.size().
        return items.subList(position * COLUMNS, Math.min(items.size(), (position + 1) * COLUMNS));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < COLUMNS; i++) {
                MaterialLibPicLayout cell = new MaterialLibPicLayout(parent.getContext());
                // A width of 0 with weight 1 splits the row evenly between the columns, whatever
                // the picture sizes.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                cell.setPadding(2, 2, 2, 2);
                cell.setOnClickListener(this);
                row.addView(cell, params);
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            MaterialLibPicLayout cell = (MaterialLibPicLayout) row.getChildAt(i);
            int index = position * COLUMNS + i;
            if (index < items.size()) {
                cell.setVisibility(View.VISIBLE);
                cell.setDetail(items.get(index));
                // The tag is the picture index that onClick reads; it is set only while the cell
                // is shown.
                cell.setTag(index);
            } else {
                // The last row of an odd count hides its right cell but keeps its half-width slot.
                // This leaves the lone picture at the same width as the others.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Ignores a tag that points past the current list.
        if (index < items.size()) {
            MaterialPreviewActivity.start(activity, items, index, activity.getPreviewData(), imageProgress);
        }
    }
}
