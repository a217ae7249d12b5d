/*
 * Maps the draft list's refresh and load-more gestures to MeActivity.loadDrafts, always with the
 * network-only policy. A refresh uses begin id 0 and a load-more uses the activity's nextBeginId.
 * A gone or destroyed activity makes both do nothing.
 */
package com.duowan.bi.square;

import com.bi.minivideo.widget.xrecyclerview.XRecyclerView;
import com.duowan.bi.common.WeakHolder;
import com.funbox.lang.wup.CachePolicy;

/**
 * The end of the draft list asks for the next page.
 */
class MeLoadMoreListener extends WeakHolder<MeActivity> implements XRecyclerView.LoadingListener {

    MeLoadMoreListener(MeActivity activity) {
        super(activity);
    }

    @Override
    public void onRefresh() {
        MeActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            activity.loadDrafts(0, CachePolicy.ONLY_NET);
        }
    }

    @Override
    public void onLoadMore() {
        MeActivity activity = get();
        if (activity != null && !activity.isDestroyed()) {
            activity.loadDrafts(activity.nextBeginId, CachePolicy.ONLY_NET);
        }
    }
}
