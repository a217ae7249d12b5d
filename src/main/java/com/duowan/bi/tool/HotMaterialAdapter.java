/*
 * Shows the flat items list as rows of three cards. getCount reports rows, and getView creates or
 * reuses a row of three equal cells, filling cell i from items[position * 3 + i]. Each filled cell
 * carries its material in a view tag and has this adapter as click listener, so onClick reads the
 * tag back to open the viewer. setData either appends or replaces, then refreshes.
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
import com.duowan.bi.tool.view.HotMaterialCardCellLayout;
import com.duowan.bi.utils.ImageViewerLauncher;

import java.util.List;

/**
 * The hot materials ranked, three to a row, each with its place; the first three stand out. A
 * tap opens the material.
 */
public class HotMaterialAdapter extends BaseListAdapter<MaterialItem> implements View.OnClickListener {
    private static final int COLUMNS = 3;
    /** 0 ranks all rows; other modes show the cards without places. */
    private final int mode;

    public HotMaterialAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public void setData(List<MaterialItem> list, boolean clear) {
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
        // Rounds up so a partial last row still shows; for example 7 items give ceil(7 / 3.0) = 3
        // rows, and 0 items give none.
        return (int) Math.ceil(super.getCount() / (double) COLUMNS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is one this adapter built, so its three cells are created only once and
        // rebound here.
        LinearLayout row = (LinearLayout) convertView;
        float density = context.getResources().getDisplayMetrics().density;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (6 * density);
            row.setPadding(pad, pad, pad, 0);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < COLUMNS; i++) {
                HotMaterialCardCellLayout cell = new HotMaterialCardCellLayout(context);
                // Width 0 with weight 1 splits the row's width equally among the three cells.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(pad, 0, pad, 0);
                row.addView(cell, params);
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            HotMaterialCardCellLayout cell = (HotMaterialCardCellLayout) row.getChildAt(i);
            // Row 2, column 1 maps to item 2 * 3 + 1 = 7.
            int index = position * COLUMNS + i;
            MaterialItem item = index < items.size() ? items.get(index) : null;
            if (item == null) {
                // INVISIBLE rather than GONE keeps the empty slots' space, so cards on a short
                // last row keep the same width and position.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            cell.setPlaceholderImage(R.color.bg_list_img_default_color);
            if (mode == 0) {
                // index is the zero-based place in the whole list, so only places 0, 1 and 2 get
                // the highlight flag.
                cell.bindWithRank(item, index, index < 3);
            } else {
                cell.bindData(item, false);
            }
            // The id serves only as the tag key; onClick looks the material up under the same key.
            cell.setTag(R.id.tool_main_header_banner, item);
            cell.setOnClickListener(this);
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tool_main_header_banner);
        if (tag instanceof MaterialItem) {
            MaterialItem item = (MaterialItem) tag;
            ImageViewerLauncher.launch(context, item, null, 4, 0);
        }
    }
}
