/*
 * Relays the draft list's pull and load-more callbacks to the activity, which it holds only
 * weakly; both ask the network and do nothing once the activity is gone or destroyed.
 */
package com.duowan.bi.square;

import com.bi.minivideo.widget.xrecyclerview.XRecyclerView;
import com.duowan.bi.common.WeakHolder;
import com.funbox.lang.wup.CachePolicy;

/**
 * The end of the draft list asks for the next page.
 */
class UserDraftLoadingListener extends WeakHolder<UserDraftListActivity> implements XRecyclerView.LoadingListener {

    UserDraftLoadingListener(UserDraftListActivity activity) {
        super(activity);
    }

    @Override
    public void onRefresh() {
        UserDraftListActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            // Begin id 0 asks for the first page again.
            activity.loadPage(0, CachePolicy.ONLY_NET);
        }
    }

    @Override
    public void onLoadMore() {
        UserDraftListActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            // Continues from whatever nextBeginId the activity holds at the moment of the call.
            activity.loadPage(activity.nextBeginId, CachePolicy.ONLY_NET);
        }
    }
}
