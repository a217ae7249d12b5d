package com.yy.bimodule.resourceselector.resource.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Reads the scroll state of a RecyclerView whatever its layout manager (linear, grid or staggered
 * grid).
 */
public class RecyclerViewUtils {

    /**
     * How far the list is scrolled down, in pixels.
     */
    public static int getScrollY(RecyclerView recyclerView) {
        return recyclerView.computeVerticalScrollOffset();
    }

    /**
     * The adapter position of the first item on screen; RecyclerView.NO_POSITION when none.
     */
    public static int firstVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            int min = RecyclerView.NO_POSITION;
            for (int pos : first) {
                if (pos != RecyclerView.NO_POSITION && (min == RecyclerView.NO_POSITION || pos < min)) {
                    min = pos;
                }
            }
            return min;
        }
        View child = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * The adapter position of the last item on screen; RecyclerView.NO_POSITION when none.
     */
    public static int lastVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int max = RecyclerView.NO_POSITION;
            for (int pos : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                max = Math.max(max, pos);
            }
            return max;
        }
        int count = recyclerView.getChildCount();
        View child = count > 0 ? recyclerView.getChildAt(count - 1) : null;
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }
}
