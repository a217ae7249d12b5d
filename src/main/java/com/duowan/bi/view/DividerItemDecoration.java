/*
 * Reserves 1 px after each item in getItemOffsets (below it in vertical lists, to its right
 * otherwise) and paints a light grey rectangle into that gap in onDraw for each attached child.
 * hasDivider leaves out the last adapter item unless drawLast is set, and both methods stop when
 * the list has no adapter.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line between the rows (or columns) of a list; with drawLast also after the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final boolean drawLast;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, boolean drawLast) {
        this.orientation = orientation;
        this.drawLast = drawLast;
        paint.setColor(0xffeeeeee);
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items only positions 0–3 get a divider unless drawLast is true; a child whose
        // position is -1 still counts as not last when the list has any items.
        return drawLast || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter check comes first because hasDivider reads the item count.
        if (parent.getAdapter() == null || !hasDivider(view, parent)) {
            return;
        }
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.bottom = 1;
        } else {
            outRect.right = 1;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Fills exactly the 1 px row that getItemOffsets reserved under the child.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                // Fills the 1 px column reserved to the right of the child.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
