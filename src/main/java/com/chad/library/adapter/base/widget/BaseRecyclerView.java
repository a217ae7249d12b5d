/*
 * RecyclerView subclass that answers layout queries without callers knowing the layout manager
 * type: first and last visible adapter positions, the number of attached children, and the
 * vertical scroll offset. Position queries branch on GridLayoutManager, LinearLayoutManager and
 * StaggeredGridLayoutManager. A missing layout manager throws, and any other manager type yields
 * 0. For staggered grids each span reports its own position, and the private helpers reduce those
 * to one value.
 */
package com.chad.library.adapter.base.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public int firstVisibleItemPosition() {
        int firstPos = 0;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
        // GridLayoutManager extends LinearLayoutManager, so a grid would also match the linear
        // branch; both branches call the same method, so the result is the same either way.
        if (layoutManager instanceof GridLayoutManager) {
            firstPos = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) layoutManager;
            // One slot per span; with spans reporting [5, 3, 4] the first visible position is 3.
            int[] firstPositions = new int[layout.getSpanCount()];
            layout.findFirstVisibleItemPositions(firstPositions);
            firstPos = findMinFirstPositions(firstPositions);
        }
        return firstPos;
    }


    public int lastVisibleItemPosition() {
        int lastPos = 0;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
        if (layoutManager instanceof GridLayoutManager) {
            lastPos = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions = new int[layout.getSpanCount()];
            layout.findLastVisibleItemPositions(lastPositions);
            // Spans reporting [9, 11, 10] give 11, the bottom-most visible item across all
            // columns.
            lastPos = findMaxLastPosition(lastPositions);
        }
        return lastPos;
    }


    public int visibleItemCount() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
        // Counts the child views the layout manager currently has attached, which can include
        // partly visible items; it is not an adapter item count.
        return layoutManager.getChildCount();
    }


    private int findMaxLastPosition(int[] lastPositions) {
        // Assumes at least one span; the loop revisits index 0, which does not change a maximum.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value >= max) {
                max = value;
            }
        }
        return max;
    }


    private int findMinFirstPositions(int[] firstPositions) {
        int min = firstPositions[0];
        for (int value : firstPositions) {
            // A span with no visible item reports RecyclerView.NO_POSITION (-1), so [-1, 4] yields
            // -1.
            if (value < min) {
                min = value;
            }
        }
        return min;
    }


    public int getCurrScrollY() {
        // Delegates to the layout manager's estimated pixel offset from the top rather than an
        // exact sum of item heights.
        return computeVerticalScrollOffset();
    }

}
