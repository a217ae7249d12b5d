/*
 * Turns the comment list's refresh and load-more gestures into DraftDetailActivity.loadComments
 * calls: begin id 0 for the first page, or the activity's nextBeginId for the next page. Nothing
 * is asked once the activity is gone or destroyed.
 */
package com.duowan.bi.square;

import com.bi.minivideo.widget.xrecyclerview.XRecyclerView;
import com.duowan.bi.common.WeakHolder;

/**
 * The end of the comment list asks for the next page.
 */
class DraftLoadMoreListener extends WeakHolder<DraftDetailActivity> implements XRecyclerView.LoadingListener {

    DraftLoadMoreListener(DraftDetailActivity activity) {
        super(activity);
    }

    @Override
    public void onRefresh() {
        DraftDetailActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            activity.loadComments(0);
        }
    }

    @Override
    public void onLoadMore() {
        DraftDetailActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            activity.loadComments(activity.nextBeginId);
        }
    }
}
