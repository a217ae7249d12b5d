/*
 * Applies one page of an author's drafts to UserDraftListActivity. It ends the pull refresh and
 * the load-more, merges the page into the activity's drafts list and records the next begin id. It
 * then gives the adapter the full list and hides the list view while the list is empty.
 */
package com.duowan.bi.square;

import android.view.View;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.entity.DraftListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.request.UserDraftListRequest;
import com.duowan.bi.view.ToastUtils;

/**
 * A page of the author's drafts: the first page replaces the list, later ones are added to it.
 */
class UserDraftListListener extends WeakHolder<UserDraftListActivity> implements ProtoCallback2 {
    /**
     * The begin id this page was asked with; 0 means a first page, which clears the earlier
     * drafts.
     */
    private final long beginId;

    UserDraftListListener(UserDraftListActivity activity, long beginId) {
        super(activity);
        this.beginId = beginId;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        UserDraftListActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.ptrLayout.refreshComplete();
        activity.draftListView.loadMoreComplete();
        DraftListRsp rsp = response.getResponse(UserDraftListRequest.class);
        if (rsp == null) {
            // With no reply, only a negative code that has a message shows a toast; the list stays
            // as it was.
            if (response.resultCode < 0 && response.message != null) {
                ToastUtils.show(response.message);
            }
            return;
        }
        if (beginId == 0) {
            activity.drafts.clear();
        }
        if (rsp.list != null) {
            activity.drafts.addAll(rsp.list);
        }
        activity.nextBeginId = rsp.nextBeginId;
        activity.adapter.setDrafts(activity.drafts);
        activity.draftListView.setVisibility(activity.drafts.isEmpty() ? View.GONE : View.VISIBLE);
        // A next begin id of -1 means there are no more pages.
        if (rsp.nextBeginId == -1) {
            activity.draftListView.showNoMore();
        }
    }
}
