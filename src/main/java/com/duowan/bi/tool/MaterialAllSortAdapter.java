/*
 * Lists material categories, each as a row with a title over a sideways-scrolling strip of cards.
 * setSortList replaces the items. getView builds each row once, as a title TextView followed by a
 * HorizontalScrollView wrapping a horizontal LinearLayout. Every bind relies on that child order
 * when it casts getChildAt(0), getChildAt(1) and the scroller's child. A touch listener on each
 * scroller keeps the shared rowTouched flag, read through isRefreshDisabled, so the host can ask
 * whether a sideways drag is under way. Cards carry their material in a tag, which onClick reads
 * to open the viewer.
 */
package com.duowan.bi.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.MaterialCategoryList;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.ImageViewerLauncher;

import java.util.List;

/**
 * Every material category: its name over a row of its materials that scrolls sideways. While a
 * row is being dragged the page must not refresh (isRefreshDisabled).
 */
public class MaterialAllSortAdapter extends BaseListAdapter<MaterialCategoryList> implements View.OnClickListener {
    /**
     * One flag for all rows: set by any row's down or move event and cleared by its up or cancel.
     */
    private boolean rowTouched;

    public MaterialAllSortAdapter(Context context) {
        super(context);
    }

    /**
     * @param fromNet whether the list came from the network (not the cache); both are shown alike
     */
    public void setSortList(List<MaterialCategoryList> list, boolean fromNet) {
        // The list is always replaced, never appended; fromNet does not change anything.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public boolean isRefreshDisabled() {
        return rowTouched;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(0xff333333);
            int pad = (int) (12 * density);
            title.setPadding(pad, pad, pad, pad / 2);
            row.addView(title);
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // Every event except UP and CANCEL, including DOWN and MOVE, counts as an
                    // ongoing drag.
                    rowTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
                    // Returning false leaves the event to the HorizontalScrollView, so the row
                    // still scrolls normally.
                    return false;
                }
            });
            LinearLayout cells = new LinearLayout(context);
            cells.setOrientation(LinearLayout.HORIZONTAL);
            // The 6dp (pad / 2) padding plus each card's 6dp side margin starts the first card
            // 12dp in, level with the title's 12dp padding.
            cells.setPadding(pad / 2, 0, pad / 2, 0);
            scroll.addView(cells);
            row.addView(scroll);
        }
        MaterialCategoryList category = getItem(position);
        ((TextView) row.getChildAt(0)).setText(category.name);
        LinearLayout cells = (LinearLayout) ((HorizontalScrollView) row.getChildAt(1)).getChildAt(0);
        // Cards are not reused: a recycled row loses its old cards, and one new card is built per
        // material on every bind.
        cells.removeAllViews();
        // A fixed 110dp width lets the strip grow wider than the screen so it scrolls; at density
        // 2 a card is 220px wide plus 12px margin on each side.
        int cellWidth = (int) (110 * density);
        // A category with a null list shows its title over an empty strip.
        if (category.list != null) {
            for (MaterialItem item : category.list) {
                MaterialCardCellLayout cell = new MaterialCardCellLayout(context);
                cell.setPlaceholderImage(R.color.bg_list_img_default_color);
                cell.bindData(item, true);
                cell.setTag(R.id.tool_main_header_banner, item);
                cell.setOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins((int) (6 * density), 0, (int) (6 * density), 0);
                cells.addView(cell, params);
            }
        }
        return row;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tool_main_header_banner);
        if (tag instanceof MaterialItem) {
            // Opens the viewer with the same arguments the hot list uses; non-material tags are
            // ignored.
            ImageViewerLauncher.launch(context, (MaterialItem) tag, null, 4, 0);
        }
    }
}
