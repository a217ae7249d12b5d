/*
 * Handles pull-to-refresh on MeActivity. A pull is allowed when the content can be pulled down,
 * and starting one reloads the drafts from begin id 0 with the network-only policy.
 */
package com.duowan.bi.square;

import android.view.View;

import com.duowan.bi.common.WeakHolder;
import com.funbox.lang.wup.CachePolicy;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pulling down reloads the first page of the user's drafts from the network.
 */
class MePtrHandler extends WeakHolder<MeActivity> implements PtrHandler {

    MePtrHandler(MeActivity activity) {
        super(activity);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        MeActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            // No load will follow to end the refresh, so it is ended here right away.
            frame.refreshComplete();
            return;
        }
        activity.loadDrafts(0, CachePolicy.ONLY_NET);
    }
}
