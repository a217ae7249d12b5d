package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.comment.CommentListRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.DraftDetailRsp;

/**
 * A page of comment messages: the first replaces the list (an empty first page shows the empty
 * view), later ones are added; the next page starts at the answer's begin id.
 */
class LoadCommentsCallback extends WeakHolder<UserMsgListActivity> implements ProtoCallback2 {
    private final long replyId;

    LoadCommentsCallback(UserMsgListActivity activity, long replyId) {
        super(activity);
        this.replyId = replyId;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        UserMsgListActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.recyclerView.loadMoreComplete();
        DraftDetailRsp rsp = response.getResponse(CommentListRequest.class);
        if (rsp == null) {
            if (response.message != null) {
                ToastUtils.show(response.message);
            }
            return;
        }
        if (replyId == 0) {
            activity.adapter.setComments(rsp.vComment);
            activity.setEmptyState(rsp.vComment == null || rsp.vComment.isEmpty());
        } else {
            activity.adapter.addComments(rsp.vComment);
        }
        activity.currentCommentId = rsp.lNextBeginId;
        if (rsp.lNextBeginId == -1) {
            activity.recyclerView.showNoMore();
        }
    }
}
