/*
 * LinearLayoutManager that reports it cannot scroll in either direction while scrollEnabled is
 * false, which stops RecyclerView scrolling without changing the layout. Setting it back to true
 * restores the orientation's normal answer.
 */
package com.bi.minivideo.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A linear layout whose scrolling can be switched off (while an item is held down).
 */
public class ScrollControlLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public ScrollControlLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
