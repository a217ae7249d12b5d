package com.duowan.bi.square;

import com.bi.minivideo.widget.xrecyclerview.XRecyclerView;
import com.duowan.bi.common.WeakHolder;

/**
 * Refresh reloads the first page of messages; the end of the list asks for the next.
 */
class CommentRefreshListener extends WeakHolder<UserMsgListActivity> implements XRecyclerView.LoadingListener {

    CommentRefreshListener(UserMsgListActivity activity) {
        super(activity);
    }

    @Override
    public void onRefresh() {
        UserMsgListActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            activity.loadComments(0);
        }
    }

    @Override
    public void onLoadMore() {
        UserMsgListActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            activity.loadComments(activity.currentCommentId);
        }
    }
}
