/*
 * Lays out one page of material cards as a vertical stack of horizontal rows, with dividers
 * between the rows and between the cells, and three cells per row. setMaterials cuts the list into
 * slices of at most three and passes each slice to bindRow. bindRow reuses a row already kept in
 * rows, or builds a new row of three fixed-size cells. Rows left over from earlier, longer data
 * are hidden rather than removed, so the page can be rebound. A cell click opens its unit's action
 * URL, and on page index 0 it also records an analytics event.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.duowan.bi.R;
import com.duowan.bi.entity.ToolTabStripMaterialUnit;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;

import java.util.ArrayList;
import java.util.List;

public class ToolHeaderPagerItemLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Page position set by the adapter. Its only use here is to decide whether a click is counted
     * as a first-page event.
     */
    private int index;
    private Context context;
    /**
     * Rows built so far, in display order. Entry i shows slice i and is kept across rebinds.
     */
    private ArrayList<LinearLayout> rows = new ArrayList();
    private int itemWidth;
    private int itemHeight;

    public ToolHeaderPagerItemLayout(Context context) {
        this(context, null);
    }

    public ToolHeaderPagerItemLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolHeaderPagerItemLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(VERTICAL);
        setDividerDrawable(getResources().getDrawable(R.drawable.tool_material_horizontal_divider));
        setDividerPadding(DensityUtil2.dip2px(10.0f));
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        // Sizes must be known before any row exists, because bindRow gives every new cell
        // itemWidth by itemHeight.
        initSizes();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMaterials(ArrayList<ToolTabStripMaterialUnit> materialUnits) {
        // A null or empty list makes the page INVISIBLE, so it keeps its space, and the existing
        // rows keep their old bindings.
        if (materialUnits == null || materialUnits.size() == 0) {
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        int totalLen = materialUnits.size();
        // For example, 7 units give ceil(7 / 3.0) = 3 rows with slices [0,3), [3,6) and [6,7);
        // only the last row can be short.
        int rowCount = (int) Math.ceil(totalLen / 3.0);
        for (int i = 0; i < rowCount; i++) {
            int start = i * 3;
            int end;
            if (i != rowCount - 1) {
                end = start + 3;
            } else {
                end = totalLen;
            }
            // subList is a view over the caller's list, so the cells are bound straight from it.
            List<ToolTabStripMaterialUnit> subList = materialUnits.subList(start, end);
            bindRow(i, subList);
        }
        // Rows beyond the new row count become GONE so they take no height.
        for (int i = rowCount; i < rows.size(); i++) {
            if (rows.get(i) != null) {
                rows.get(i).setVisibility(View.GONE);
            }
        }
    }

    // Reuses an existing row of three cells when present, otherwise creates one
    private void bindRow(int rowIndex, List<ToolTabStripMaterialUnit> subList) {
        ArrayList<MaterialCardCellLayout> cells = new ArrayList<>();
        LinearLayout row = null;
        // A kept row is reused with its children cast to MaterialCardCellLayout; rows are only
        // ever filled by createCardCell.
        if (rowIndex < rows.size()) {
            row = rows.get(rowIndex);
            if (row != null) {
                int childCount = row.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    cells.add((MaterialCardCellLayout) row.getChildAt(i));
                }
            }
        }
        if (row == null) {
            row = createRowLayout();
            // All three cells share one LayoutParams of itemWidth by itemHeight.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            for (int j = 0; j < 3; j++) {
                MaterialCardCellLayout cell = createCardCell();
                cells.add(cell);
                row.addView(cell, lp);
            }
            addView(row);

            // Because setMaterials binds rows in order from 0, a newly built row is always
            // appended at index rowIndex, which keeps rows aligned with slice numbers.
            rows.add(row);
        }
        row.setVisibility(View.VISIBLE);
        int size = cells.size();
        int realSize = subList.size();
        // Each row holds three cells. Cells past the slice, for example two of the three in the
        // last row for 7 units, turn INVISIBLE so the bound cells keep their width and place.
        for (int j = 0; j < size; j++) {
            MaterialCardCellLayout cell = cells.get(j);
            if (j < realSize) {
                ToolTabStripMaterialUnit unit = subList.get(j);
                cell.bindData(unit, true);
                // The tag carries the unit to onClick.
                cell.setTag(unit);
                cell.setOnClickListener(this);
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    private LinearLayout createRowLayout() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setDividerPadding(DensityUtil2.dip2px(10.0f));
        row.setDividerDrawable(getResources().getDrawable(R.drawable.tool_material_vertical_divider));
        row.setShowDividers(SHOW_DIVIDER_MIDDLE);
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private MaterialCardCellLayout createCardCell() {
        MaterialCardCellLayout cell = new MaterialCardCellLayout(context);
        cell.setTextSize(14);
        cell.setTextHeight(22);
        return cell;
    }

    private void initSizes() {
        // Cell width is the screen width minus four 10dp gaps, split three ways. For example, a
        // 1080px screen at 3x density gives (1080 - 4 × 30) / 3 = 320px.
        itemWidth = (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - DensityUtil2.dip2px(10.0f, AppContextHolder.getContext().getResources().getDisplayMetrics()) * 4) / 3;
        itemHeight = DensityUtil2.dip2px(124.0f);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            // Only cells tagged with a unit that has a non-empty action URL react to a click.
            if (tag instanceof ToolTabStripMaterialUnit) {
                String sActionUrl = ((ToolTabStripMaterialUnit) tag).getsActionUrl();
                if (!TextUtils.isEmpty(sActionUrl)) {
                    ImageViewerLauncher.openUrl(context, sActionUrl);
                    if (index == 0) {
                        StatisticsUtil2.onEvent("ToolMainDayRecommendTabItemClick");
                    }
                }
            }
        }
    }

}
