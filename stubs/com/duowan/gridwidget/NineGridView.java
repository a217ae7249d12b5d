// Replacement for the maker's nine-grid widget (com.duowan.gridwidget, not in the tree), written from its callers: up to nine pictures in a grid of three columns (two for four pictures).
package com.duowan.gridwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NineGridView<V extends View, T> extends ViewGroup {

    public interface IDisplayer<V extends View, T> {
        void onDisplay(Context context, V view, T item);
    }

    public interface OnGridClickListener<V extends View, T> {
        void onGridClick(V view, T item);
    }

    public interface OnGridLongClickListener<V extends View, T> {
        void onGridLongClick(V view, T item);
    }

    private static final int MAX_COUNT = 9;

    private final int gap;
    private final List<V> cells = new ArrayList<>();
    private final List<T> shown = new ArrayList<>();
    private OnGridClickListener<V, T> clickListener;
    private OnGridLongClickListener<V, T> longClickListener;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setOnGridClickListener(OnGridClickListener<V, T> listener) {
        clickListener = listener;
    }

    public void setOnGridLongClickListener(OnGridLongClickListener<V, T> listener) {
        longClickListener = listener;
    }

    /** Shows the adapter's first nine items, each drawn by the displayer. */
    public void setAdapter(NineGridAdapter<V, T> adapter, IDisplayer<V, T> displayer) {
        removeAllViews();
        shown.clear();
        int count = Math.min(MAX_COUNT, adapter.getCount());
        for (int i = 0; i < count; i++) {
            final V cell = i < cells.size() ? cells.get(i) : adapter.createItemView(getContext(), i);
            if (i == cells.size()) {
                cells.add(cell);
            }
            final T item = adapter.getItem(i);
            shown.add(item);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onGridClick(cell, item);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener == null) {
                        return false;
                    }
                    longClickListener.onGridLongClick(cell, item);
                    return true;
                }
            });
            addView(cell, generateDefaultLayoutParams());
            displayer.onDisplay(getContext(), cell, item);
        }
        requestLayout();
    }

    private int columns() {
        return getChildCount() == 4 ? 2 : Math.min(3, Math.max(1, getChildCount()));
    }

    /** A single picture takes two thirds of the width; otherwise a cell is a third. */
    private int cellSize(int width) {
        int third = (width - 2 * gap) / 3;
        return getChildCount() == 1 ? third * 2 + gap : third;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }
        int size = cellSize(width);
        int rows = (count + columns() - 1) / columns();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
        int height = rows * size + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (size + gap);
            int top = getPaddingTop() + (i / columns) * (size + gap);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
    }
}
