package com.duowan.bi.view.draglistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of "my emoticon packages". It is a RecyclerView that shows a ListView-style
 * {@link ListAdapter} (each row is built by the adapter's getView, recycled views are passed back
 * as convertView), so {@link #getChildCount()} and {@link #getChildAt(int)} are the visible rows.
 * <p>
 * The adapters used with it group several items per row and have no way to move an item, so rows
 * are not dragged: {@link DragListener} is kept for callers and is called only through
 * {@link #notifyItemDragged(int, int)}.
 */
public class DragListView extends RecyclerView {

    public interface DragListener {
        void onItemDragStarted(int position);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private DragListener dragListener;
    private ListAdapter listAdapter;
    private DataSetObserver observer;
    private boolean canDragHorizontally;
    private View customDragItem;

    public DragListView(@NonNull Context context) {
        this(context, null);
    }

    public DragListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public RecyclerView getRecyclerView() {
        return this;
    }

    /** The layout manager as a LinearLayoutManager (the one set by default or by the caller). */
    public LinearLayoutManager getItemLayoutManager() {
        LayoutManager lm = getLayoutManager();
        return lm instanceof LinearLayoutManager ? (LinearLayoutManager) lm : null;
    }

    public void setDragListListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public boolean isCanDragHorizontally() {
        return canDragHorizontally;
    }

    /** A view to show while dragging instead of a copy of the row; null for the default. */
    public void setCustomDragItem(View dragItem) {
        this.customDragItem = dragItem;
    }

    /** Reports a finished move to the listener (for adapters that move items themselves). */
    public void notifyItemDragged(int fromPosition, int toPosition) {
        if (dragListener != null) {
            dragListener.onItemDragStarted(fromPosition);
            dragListener.onItemDragEnded(fromPosition, toPosition);
        }
    }

    /** Shows a ListView-style adapter; its notifyDataSetChanged refreshes this list. */
    public void setAdapter(ListAdapter adapter, boolean hasFixedItemSize) {
        if (listAdapter != null && observer != null) {
            listAdapter.unregisterDataSetObserver(observer);
        }
        listAdapter = adapter;
        setHasFixedSize(hasFixedItemSize);
        if (adapter == null) {
            setAdapter((Adapter<?>) null);
            return;
        }
        final Bridge bridge = new Bridge(adapter);
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                bridge.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                bridge.notifyDataSetChanged();
            }
        };
        adapter.registerDataSetObserver(observer);
        setAdapter(bridge);
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    private static final class Holder extends ViewHolder {
        Holder(FrameLayout itemView) {
            super(itemView);
        }
    }

    /** Hosts each row returned by ListAdapter.getView in a frame, reusing the old row view. */
    private static final class Bridge extends Adapter<Holder> {
        private final ListAdapter adapter;

        Bridge(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(frame);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
            View row = adapter.getView(position, old, frame);
            if (row != old) {
                frame.removeAllViews();
                if (row != null) {
                    if (row.getParent() instanceof ViewGroup) {
                        ((ViewGroup) row.getParent()).removeView(row);
                    }
                    frame.addView(row);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return adapter.getCount();
        }
    }
}
