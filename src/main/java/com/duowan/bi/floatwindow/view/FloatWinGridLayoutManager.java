package com.duowan.bi.floatwindow.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid of the float window's package lists. Their adapters are changed while a page is still
 * being laid out (cache, then network, then the next page), which can leave RecyclerView with
 * positions that no longer exist; this grid skips such a layout pass instead of crashing, and the
 * next pass lays out the new data.
 */
public class FloatWinGridLayoutManager extends GridLayoutManager {

    public FloatWinGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
