/*
 * Lays out search-result images as a list of rows with three cells each, so one list row stands
 * for up to three entries of `items`. `getView` reuses a `CellHolder` kept as the row view's tag.
 * `bindRow` takes that row's slice from `getRowItems`, sizes each cell from the screen width, and
 * hands each cell its image with its absolute index. The click listener set through
 * `setViewClickListener` is passed to every cell that holds data.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.view.DouTuSearchImgLayout;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class DouTuSearchImgListAdapter extends BaseListAdapter<DouTuHotImg> {

    /**
     * Handed to a cell each time `bindRow` fills it, so a listener set later reaches only the rows
     * bound after that.
     */
    private DouTuSearchImgLayout.ViewClickListener clickListener;

    public DouTuSearchImgListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // The row count rounds up, so a short last row still counts: 7 images give ceil(7 / 3.0) =
        // 3 rows.
        if (items == null) {
            return 0;
        } else {
            return (int) Math.ceil(items.size() / 3.0);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder cardHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.doutu_search_list_item_layout, parent, false);
            // The `CellHolder` constructor stores itself as the view's tag, and that tag is what
            // the reuse branch below reads back.
            cardHolder = new CellHolder(convertView);
        } else {
            cardHolder = (CellHolder) convertView.getTag();
        }
        updateDividerVisibility(position, cardHolder.divider);
        bindRow(position, cardHolder);
        return convertView;
    }

    private void updateDividerVisibility(int position, View divider) {
        // Only the last row hides its divider, and it is shown again when the view is reused for
        // another row.
        if (position == getCount() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    private void bindRow(int position, CellHolder cellHolder) {
        List<DouTuHotImg> rows = getRowItems(position);
        // A row with nothing to show hides all three cells and skips the sizing and binding below.
        if (rows == null || rows.size() == 0) {
            cellHolder.cellOne.setVisibility(View.GONE);
            cellHolder.cellTwo.setVisibility(View.GONE);
            cellHolder.cellThree.setVisibility(View.GONE);
            return;
        }
        int itemCount = rows.size();
        DouTuHotImg cellOneDate = null;
        DouTuHotImg cellTwoDate = null;
        DouTuHotImg cellThreeDate = null;
        // Cells beyond the row's size keep null data and get no listener. For example, a last row
        // of one image fills only `cellOne`.
        if (itemCount > 0) {
            cellOneDate = rows.get(0);
            cellHolder.cellOne.setOnViewClickListener(clickListener);
        }
        if (itemCount > 1) {
            cellTwoDate = rows.get(1);
            cellHolder.cellTwo.setOnViewClickListener(clickListener);
        }
        if (itemCount > 2) {
            cellThreeDate = rows.get(2);
            cellHolder.cellThree.setOnViewClickListener(clickListener);
        }
        int cellSize = calcCellWidth(3);
        // The cell is square at the computed width, plus 35dp of extra height below the image.
        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(cellSize, cellSize + DensityUtil2.dip2px(35.0f));
        cellHolder.cellOne.setLayoutParams(cellLayoutParams);
        cellHolder.cellTwo.setLayoutParams(cellLayoutParams);
        cellHolder.cellThree.setLayoutParams(cellLayoutParams);
        // This turns a row into the absolute index of its first image, so row 2 gives cells 6, 7
        // and 8.
        int index = position * 3;
        cellHolder.cellOne.setData(cellOneDate, index);
        cellHolder.cellTwo.setData(cellTwoDate, index + 1);
        cellHolder.cellThree.setData(cellThreeDate, index + 2);
    }

    /**
     * Returns a `subList` view of `items`, not a copy, or null past the last row. The last row
     * ends at `items.size()`, so with 7 images row 2 is [6, 7).
     */
    private List<DouTuHotImg> getRowItems(int pos) {
        int count = getCount();
        if (pos >= count) {
            return null;
        }
        int startIndex = pos * 3;
        int endIndex;
        if (pos == count - 1) {
            endIndex = items.size();
        } else {
            endIndex = (pos + 1) * 3;
        }
        return items.subList(startIndex, endIndex);
    }

    /**
     * figure cover Cell with
     */
    private int calcCellWidth(int perRowCount) {
        // Subtracts a 10dp gap between each pair of cells and 10dp of padding on each side from
        // the screen width, then divides by the count. At density 3 on a 1080px screen: (1080 - 60
        // - 60) / 3 = 320px. A count that isn't positive gives 0.
        if (perRowCount > 0) {
            int itemsMargin = DensityUtil2.dip2px(10.0f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * (perRowCount - 1);
            int containerPadding = DensityUtil2.dip2px(10.0f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * 2;
            return (ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - itemsMargin - containerPadding) / perRowCount;
        }
        return 0;
    }

    public void setViewClickListener(DouTuSearchImgLayout.ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Looks up the three cells and the divider once per inflated row view.
     */
    private static class CellHolder {
        DouTuSearchImgLayout cellOne;
        DouTuSearchImgLayout cellTwo;
        DouTuSearchImgLayout cellThree;
        View divider;

        public CellHolder(View itemView) {
            cellOne = (DouTuSearchImgLayout) itemView.findViewById(R.id.doutu_search_listitem_cell_one);
            cellTwo = (DouTuSearchImgLayout) itemView.findViewById(R.id.doutu_search_listitem_cell_two);
            cellThree = (DouTuSearchImgLayout) itemView.findViewById(R.id.doutu_search_listitem_cell_three);
            divider = itemView.findViewById(R.id.divider);
            itemView.setTag(this);
        }
    }
}
