/*
 * Deletes a child comment from a comment-detail view. deleteComment sends a network-only remove
 * request carrying the moment id, comment id, parent comment id and the inherited sourceType, and
 * it ignores its isReply argument. On success the comment is dropped from the adapter's top-level
 * list through removeComment with isReply false, and an EBCommentDetailChildComment event is
 * posted. A missing network response or a failed server result only shows a toast.
 */
package com.duowan.bi.tool.comment.adapter.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.proto.request.RemoveCommentRequest;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.RemoveCommentExRsp;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;

import org.greenrobot.eventbus.EventBus;

//删除时总是带上父评论id，并从列表中移除该条评论
public class ChildCommentDeleteHolder extends ChildCommentHolder {


    public ChildCommentDeleteHolder(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected void deleteComment(final CommentEx comment, boolean isReply) {
        long momId = comment.lMomId;
        long comId = comment.lComId;
        // The parent id always comes from the comment itself, whatever isReply says.
        long parentId = comment.lParentComId;
        final RemoveCommentRequest removeCommentRequest = new RemoveCommentRequest(momId, comId, parentId, sourceType);
        WupMaster.create(context.hashCode(), removeCommentRequest).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                    ToastUtil.showError("网络不给力~");
                    return;
                }
                int removeCommentIndex = response.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp removeCommentRsp = response.getResponse(RemoveCommentRequest.class);
                // A negative result code or a missing response body counts as failure; the
                // server's sMsg is shown when it is present, otherwise a generic message.
                if (removeCommentIndex < 0 || removeCommentRsp == null) {
                    ToastUtil.showError(removeCommentRsp != null && !TextUtils.isEmpty(removeCommentRsp.sMsg) ? removeCommentRsp.sMsg : "删除失败");
                    return;
                }
                // Passing false makes removeComment search the adapter data for this exact
                // instance instead of editing a parent's child list.
                removeComment(comment, false);

                // The event carries the adapter's hash code, the flag true, the deleted comment
                // and the count 1, and it is posted only once an adapter has been bound.
                if (adapter != null) {
                    EBCommentDetailChildComment delComment = new EBCommentDetailChildComment(adapter.hashCode(), true, comment, 1);
                    EventBus.getDefault().post(delComment);
                }

            }
        });
    }
}
