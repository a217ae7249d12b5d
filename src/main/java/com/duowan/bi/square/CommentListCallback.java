/*
 * Handles one page of the comment list of a DraftDetailActivity. It stops the loading, refresh and
 * load-more indicators, then replaces the comments when the page began at id 0 or appends them
 * otherwise, and stores the next begin id for the following request.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.request.DraftCommentListRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.DraftDetailRsp;

/**
 * A page of the draft's comments: the first page replaces the list, later ones are added to it.
 */
class CommentListCallback extends WeakHolder<DraftDetailActivity> implements ProtoCallback2 {
    /**
     * A value of 0 marks the first page and decides between replacing and appending.
     */
    private final long beginId;

    CommentListCallback(DraftDetailActivity activity, long beginId, DraftCommentListRequest request) {
        super(activity);
        this.beginId = beginId;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        DraftDetailActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // These calls run before the null check so that the indicators also stop on failure.
        activity.dismissLoading();
        activity.refreshLayout.refreshComplete();
        activity.commentList.loadMoreComplete();
        DraftDetailRsp rsp = response.getResponse(DraftCommentListRequest.class);
        if (rsp == null) {
            // On failure the server message is shown if there is one, and the list and nextBeginId
            // stay unchanged.
            if (response.message != null) {
                ToastUtils.show(response.message);
            }
            return;
        }
        if (beginId == 0) {
            activity.adapter.setComments(rsp.vComment);
        } else {
            activity.adapter.addComments(rsp.vComment);
        }
        activity.nextBeginId = rsp.lNextBeginId;
        // A value of -1 means there are no more pages; it is still stored in nextBeginId first.
        if (rsp.lNextBeginId == -1) {
            activity.commentList.showNoMore();
        }
    }
}
