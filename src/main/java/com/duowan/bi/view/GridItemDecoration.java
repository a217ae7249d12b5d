/*
 * Computes per-item offsets for RecyclerView grids. Each item's left and right insets come from
 * its column index and the span count, so every column gives up the same width. Top and bottom
 * insets depend on whether outer edges are included. Items in the first headerCount adapter
 * positions get no offsets.
 */
package com.duowan.bi.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even gaps between the cells of a grid; with includeEdge also around it. headerCount leading
 * items (headers) get no gaps.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int headerCount;
    private boolean includeEdge;

    public GridItemDecoration(int spacing, int headerCount) {
        this.spacing = spacing;
        this.headerCount = headerCount;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    public void setDrawEdge(boolean drawEdge) {
        setIncludeEdge(drawEdge);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting headerCount makes the first non-header item position 0, so it counts as
        // column 0 of the first row; headers, and a view with no adapter position (-1), come out
        // negative and return with zero offsets.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            return;
        }
        int spanCount = 1;
        int column = position;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
            column = position % spanCount;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            // In a staggered grid the column comes from the item's layout params, since items of
            // unequal height do not fill the columns in position order.
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else {
            // Any other layout manager is treated as a single column.
            column = 0;
        }
        if (includeEdge) {
            // Example with spacing 30 and 3 spans: columns 0, 1, 2 get left 30, 20, 10 and right
            // 10, 20, 30, so each item gives up 40 px and the inner gaps are 30, the same as the
            // outer edges.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top inset, while every row gets a bottom inset, so rows
            // end up spacing apart.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, spacing 30 and 3 spans give left 0, 10, 20 and right 20, 10, 0: each
            // item gives up 20 px, the inner gaps are 30 and the outer sides are flush.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Top spacing starts from the second row, so the grid has no margin above or below.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
