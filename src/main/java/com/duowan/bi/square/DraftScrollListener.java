/*
 * Watches the comment list's scroll state and, when the user starts dragging, asks the live
 * activity to reset its comment input with false.
 */
package com.duowan.bi.square;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.common.WeakHolder;

/**
 * Scrolling the comments puts the comment input away (typed text stays).
 */
class DraftScrollListener extends RecyclerView.OnScrollListener {
    private final WeakHolder<DraftDetailActivity> holder;

    DraftScrollListener(DraftDetailActivity activity) {
        holder = new WeakHolder<>(activity);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        DraftDetailActivity activity = holder.get();
        // Only the start of a drag acts, so settling and idle states leave the input alone.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && activity != null && !activity.isDestroyed()) {
            activity.resetCommentInput(false);
        }
    }
}
