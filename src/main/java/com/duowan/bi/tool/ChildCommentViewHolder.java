/*
 * Deletes a child comment through a remove-comment request and, on success, drops it from the
 * local data and posts an EBCommentDetailChildComment event keyed by the adapter's hash code.
 */
package com.duowan.bi.tool;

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

public class ChildCommentViewHolder extends BaseCommentViewHolder {
    public ChildCommentViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void onDeleteComment(final CommentEx comment, boolean isReply) {
        long lMomId = comment.lMomId;
        long lComId = comment.lComId;
        long lParentComId = comment.lParentComId;
        // The request carries the moment, comment and parent ids plus the inherited replyIndex.
        RemoveCommentRequest removeCommentRequest = new RemoveCommentRequest(lMomId, lComId, lParentComId, replyIndex);
        WupMaster.create(context.hashCode(), removeCommentRequest).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // A null network response shows a network-error toast and returns before any
                // result is parsed.
                if(ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                    ToastUtil.showError("网络不给力~");
                    return;
                }
                int index = response.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp rsp = response.getResponse(RemoveCommentRequest.class);
                // Success needs both a non-negative result code and a parsed response; otherwise
                // the server's sMsg is shown when it is non-empty, else a generic delete-failed
                // text.
                if(index >= 0 && rsp != null) {
                    // The isReply argument is ignored: removal always passes false.
                    removeComment(comment, false);
                    if(adapter != null) {
                        // No event is posted when no adapter is attached.
                        EventBus.getDefault().post(new EBCommentDetailChildComment(adapter.hashCode(), true ,comment, 1));
                    }
                } else {
                    ToastUtil.showError(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "删除失败");
                }
            }
        });
    }
}
