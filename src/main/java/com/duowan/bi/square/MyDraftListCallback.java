/*
 * Applies one page of the user's own drafts to MeActivity. It ends both the pull refresh and the
 * load-more, merges the page into the activity's drafts list and stores the next begin id. It then
 * hands the whole list to the adapter and switches between the list and the empty view.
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
 * A page of the user's drafts: the first page replaces the list, later ones are added to it; with
 * no drafts at all the "go submit" view shows instead of the list.
 */
class MyDraftListCallback extends WeakHolder<MeActivity> implements ProtoCallback2 {
    /**
     * The begin id this page was asked with; 0 marks a first page, which clears the earlier
     * drafts.
     */
    private final long beginId;

    MyDraftListCallback(MeActivity activity, long beginId) {
        super(activity);
        this.beginId = beginId;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        MeActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.refreshLayout.refreshComplete();
        activity.draftListView.loadMoreComplete();
        DraftListRsp rsp = response.getResponse(UserDraftListRequest.class);
        if (rsp == null) {
            // A missing reply with a non-negative code shows nothing.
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
        activity.draftAdapter.setDrafts(activity.drafts);
        boolean empty = activity.drafts.isEmpty();
        // Emptiness is judged on the merged list, so an empty later page keeps the list visible.
        activity.draftListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // A next begin id of -1 marks the last page.
        if (rsp.nextBeginId == -1) {
            activity.draftListView.showNoMore();
        }
    }
}
