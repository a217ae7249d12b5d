/*
 * Hides the reply input of a UserMsgListActivity when the user starts dragging the list.
 */
package com.duowan.bi.square;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.common.WeakHolder;

/**
 * Scrolling the messages puts the reply input away.
 */
class CommentScrollListener extends RecyclerView.OnScrollListener {
    private final WeakHolder<UserMsgListActivity> holder;

    CommentScrollListener(UserMsgListActivity activity) {
        // The activity is held in a WeakHolder field because this class extends OnScrollListener
        // and so cannot extend WeakHolder.
        holder = new WeakHolder<>(activity);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        UserMsgListActivity activity = holder.get();
        // Only the dragging state counts, so a list settling after a fling does not hide the
        // input, and the input stays up while a reply is being submitted.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && activity != null && !activity.isDestroyed()
                && !activity.submitting) {
            activity.hideReplyInput();
        }
    }
}
