/*
 * Turns a touch gesture into a series of adapter swaps. startDrag copies the visible cell into a
 * translucent bitmap, hides the cell and sets dragging. From then on every event is claimed, and
 * each move shifts the copy by the finger's offset from the drag start, swaps with the cell under
 * the finger and scrolls near an edge. recordTouch stores coordinates on every event, so startDrag
 * must run during a touch. layoutChildren keeps the dragged position hidden, dispatchDraw paints
 * the copy on top, and endDrag undoes it all.
 */
package com.duowan.bi.view.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose items can be reordered by dragging. The owner starts a drag with
 * {@link #startDrag(int)} (usually from a long click); a copy of the cell then follows the finger,
 * and each time it is over another cell the two items are swapped in the
 * {@link DragGridBaseAdapter} and {@link OnDragListener#onDragPositionsChanged} is called. Lifting
 * the finger ends the drag and calls {@link OnDropListener#onActionDrop()}.
 * The position set by {@link #setForbidChangePos(int)} is neither dragged nor swapped.
 */
public class DragGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener onDragListener;
    private OnDropListener onDropListener;
    private DragGridBaseAdapter<?> dragAdapter;

    /**
     * Compared with adapter positions; -1 matches none because startDrag rejects negatives and
     * swapUnderFinger rejects INVALID_POSITION first.
     */
    private int forbidPos = -1;
    /**
     * Adapter position the dragged item holds now; it changes with each swap, so it is not the
     * position the drag began at.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private boolean dragging;

    private BitmapDrawable hoverCell;
    private Rect hoverStartBounds;
    private int downX, downY, lastX, lastY;
    private final int scrollStep;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Eight density-independent pixels; at density 2.0 each move near an edge scrolls 16 px.
        scrollStep = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        this.onDropListener = listener;
    }

    /** The item at this position stays where it is: it cannot be dragged or swapped. -1 for none. */
    public void setForbidChangePos(int position) {
        this.forbidPos = position;
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves dragAdapter null, which makes startDrag and swapUnderFinger do
        // nothing.
        dragAdapter = adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter<?>) adapter : null;
    }

    /** Lifts the cell at this adapter position under the finger; the drag ends on touch up. */
    public void startDrag(int position) {
        if (position == forbidPos || position < 0 || dragAdapter == null
                || position >= dragAdapter.getCount()) {
            return;
        }
        // The child index is relative to the first visible row: position 12 with first visible 9
        // is child 3; an off-screen position gives null and no drag.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null || cell.getWidth() <= 0 || cell.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCell.setAlpha(200);
        hoverStartBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        hoverCell.setBounds(hoverStartBounds);
        cell.setVisibility(View.INVISIBLE);
        dragPosition = position;
        dragging = true;
        // The hover offset is measured from here, so recordTouch must already have stored the
        // current touch.
        downX = lastX;
        downY = lastY;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        recordTouch(ev);
        // While dragging, events are taken from children so every move reaches onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        recordTouch(ev);
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveHover();
                swapUnderFinger();
                scrollNearEdges();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                // Let the list leave its long-press state.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // The GridView is sent a cancel rather than the real up, so the lift is not
                // handled as a tap on the cell.
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            default:
                return true;
        }
    }

    private void recordTouch(MotionEvent ev) {
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
    }

    private void moveHover() {
        if (hoverCell == null) {
            return;
        }
        Rect bounds = new Rect(hoverStartBounds);
        // Example: the drag began with the finger at (100, 200); at (130, 260) the copy is drawn
        // 30 px right and 60 px below its start.
        bounds.offset(lastX - downX, lastY - downY);
        hoverCell.setBounds(bounds);
        invalidate();
    }

    private void swapUnderFinger() {
        int target = pointToPosition(lastX, lastY);
        // Gaps between cells give INVALID_POSITION; the fixed position and positions past the
        // adapter's count are left alone.
        if (target == AdapterView.INVALID_POSITION || target == dragPosition || target == forbidPos
                || dragAdapter == null || target >= dragAdapter.getCount()) {
            return;
        }
        int old = dragPosition;
        dragAdapter.swap(old, target);
        // Updated after the swap so the next move compares against the item's new place and does
        // not swap it straight back.
        dragPosition = target;
        if (onDragListener != null) {
            onDragListener.onDragPositionsChanged(old, target);
        }
    }

    private void scrollNearEdges() {
        // Each edge band is an eighth of the height: at 800 px, a finger above y 100 or below y
        // 700 scrolls, if the list can move that way.
        int edge = getHeight() / 8;
        if (lastY < edge && canScrollVertically(-1)) {
            smoothScrollBy(-scrollStep, 0);
        } else if (lastY > getHeight() - edge && canScrollVertically(1)) {
            smoothScrollBy(scrollStep, 0);
        }
    }

    private void endDrag() {
        dragging = false;
        dragPosition = AdapterView.INVALID_POSITION;
        hoverCell = null;
        hoverStartBounds = null;
        // Every child is made visible because, after swaps and recycling, the hidden view may be
        // any of them.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
        // Called last, so isDragging is already false inside the listener.
        if (onDropListener != null) {
            onDropListener.onActionDrop();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Cells are recycled: keep only the dragged one hidden.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Example: first visible 6, dragPosition 8 and dragging: child 2 stays invisible, all
            // others visible.
            getChildAt(i).setVisibility(dragging && first + i == dragPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
