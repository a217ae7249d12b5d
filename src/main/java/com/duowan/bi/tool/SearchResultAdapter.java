/*
 * Shows a flat item list as rows of three. getCount reports rows, not items, and getView maps a
 * row position to its three item indices and binds a MaterialCardCellLayout for each. The adapter
 * is the click listener of every cell and gets the material back from the view tag.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.ImageViewerLauncher;

/**
 * Materials found by a search, three to a row; a tap opens the material.
 */
public class SearchResultAdapter extends BaseListAdapter<MaterialItem> implements View.OnClickListener {
    /**
     * Drives the row count, the number of cells built per row and the index math together.
     */
    private static final int COLUMNS = 3;
    /** 0 names the kind of each material on its card; other modes do not. */
    private final int mode;

    public SearchResultAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Rows are the item count divided by three, rounded up: 7 items give 3 rows, and 0 items
        // give 0.
        return (int) Math.ceil(super.getCount() / (double) COLUMNS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);
        // A row is built once with three equally weighted cells and then reused; the binding loop
        // relies on it holding exactly COLUMNS children.
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, 0);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < COLUMNS; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(pad, 0, pad, 0);
                row.addView(new MaterialCardCellLayout(context), params);
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            MaterialCardCellLayout cell = (MaterialCardCellLayout) row.getChildAt(i);
            // Row 2, column 1 maps to item 7. Past the end, a cell is made INVISIBLE rather than
            // GONE, so the last row's cells keep their one-third width.
            int index = position * COLUMNS + i;
            MaterialItem item = index < items.size() ? items.get(index) : null;
            if (item == null) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setPlaceholderImage(R.color.bg_list_img_default_color);
            cell.bindData(item, mode == 0);
            // The tag is stored under an id resource key, and onClick reads it back with the same
            // key.
            cell.setTag(R.id.tool_main_header_banner, item);
            cell.setOnClickListener(this);
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tool_main_header_banner);
        if (tag instanceof MaterialItem) {
            // Views without a MaterialItem tag are ignored.
            ImageViewerLauncher.launch(context, (MaterialItem) tag, null, 3, 0);
        }
    }
}
