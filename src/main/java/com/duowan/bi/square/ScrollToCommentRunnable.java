package com.duowan.bi.square;

import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Opened from a comment notice: the draft's header folds away so the comments show.
 */
class ScrollToCommentRunnable extends WeakHolder<DraftDetailActivity> implements Runnable {

    ScrollToCommentRunnable(DraftDetailActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        DraftDetailActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        ((AppBarLayout) activity.findViewById(R.id.app_bar)).setExpanded(false);
        activity.commentList.scrollToPosition(0);
    }
}
