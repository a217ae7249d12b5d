package com.bi.baseui.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid: horizontalSpace between columns, verticalSpace
 * between rows, and the same at the outer edges when they are included (the default).
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;
    private boolean includeHorizontalEdge = true;
    private boolean includeVerticalEdge = true;

    public GridItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    /** Space also at the left and right edges. */
    public void setIncludeHorizontalEdge(boolean include) {
        includeHorizontalEdge = include;
    }

    /** Space also above the first row and below the last. */
    public void setIncludeVerticalEdge(boolean include) {
        includeVerticalEdge = include;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        int itemCount = state.getItemCount();
        if (includeHorizontalEdge) {
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
        } else {
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
        }
        boolean firstRow = position < spanCount;
        boolean lastRow = position >= itemCount - (itemCount % spanCount == 0 ? spanCount : itemCount % spanCount);
        outRect.top = firstRow ? (includeVerticalEdge ? verticalSpace : 0) : verticalSpace;
        outRect.bottom = lastRow && includeVerticalEdge ? verticalSpace : 0;
    }
}
