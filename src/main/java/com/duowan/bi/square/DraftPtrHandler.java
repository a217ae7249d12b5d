/*
 * Drives pull-to-refresh on the draft detail screen. A pull is allowed only when the content can
 * be pulled down, and starting one reloads the comments from begin id 0 through the activity.
 */
package com.duowan.bi.square;

import android.view.View;

import com.duowan.bi.common.WeakHolder;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pulling down reloads the first page of the draft's comments.
 */
class DraftPtrHandler extends WeakHolder<DraftDetailActivity> implements PtrHandler {

    DraftPtrHandler(DraftDetailActivity activity) {
        super(activity);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        DraftDetailActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            // No load will follow to end the refresh, so it is ended here at once.
            frame.refreshComplete();
            return;
        }
        activity.loadComments(0);
    }
}
