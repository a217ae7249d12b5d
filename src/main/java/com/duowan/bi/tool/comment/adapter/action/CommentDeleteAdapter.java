/*
 * Replaces the inherited deletion so that every confirmed deletion removes the row as a non-child,
 * while the favor handling stays as inherited. The request carries the comment's own parent id, a
 * confirmed reply removes the row and may post a removal event, and a missing network or a failed
 * reply only shows a toast.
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

/**
 * 删除评论
 */

public class CommentDeleteAdapter extends CommentActionAdapter {

    public CommentDeleteAdapter(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void deleteComment(final CommentEx comment, final boolean child) {
        long lMomId = comment.lMomId;
        long lComId = comment.lComId;
        // The parent id is taken straight from the comment, whatever the child flag says.
        long lParentComId = comment.lParentComId;
        RemoveCommentRequest req = new RemoveCommentRequest(lMomId, lComId, lParentComId, 0);
        WupMaster.create(Integer.valueOf(context.hashCode()), req).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                if (ResponseCode.ERR_NET_NULL == wupResponse.getResponseCode()) {
                    ToastUtil.show("网络不给力~");
                    return;
                }
                int iErrorCode = wupResponse.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp rsp = wupResponse.getResponse(RemoveCommentRequest.class);
                if (iErrorCode >= 0 && rsp != null) {
                    // The child flag is not used here: removeComment always gets false and no
                    // vChildComment list is edited.
                    removeComment(comment, false);

                    // The event is tagged with the adapter's hash code, so it is posted only when
                    // an adapter is set; without one the row is still removed.
                    if (adapter != null) {
                        EventBus.getDefault().post(new EBCommentDetailChildComment(adapter.hashCode(), true, comment, 1));
                    }
                } else {
                    String str = (rsp == null || TextUtils.isEmpty(rsp.sMsg)) ? "删除失败" : rsp.sMsg;
                    ToastUtil.show(str);
                }
            }
        });
    }
}
