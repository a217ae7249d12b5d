/*
 * Deletes one comment on the server and, on success, removes it locally and announces the removal.
 * onDeleteComment builds a RemoveCommentRequest from the comment's moment, comment and parent ids
 * and runs it network-only under the context's hash code. The callback then either calls
 * removeComment and posts an EBCommentDetailChildComment, or shows a toast.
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

public class DeleteCommentHelper extends MaterialCommentActions {
    public DeleteCommentHelper(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void onDeleteComment(final CommentEx comment, boolean isChild) {
        long momId = comment.lMomId;

        long commentId = comment.lComId; //评论 id

        // The parent comment id is passed as the attach id whether or not isChild is set.
        long attachId = comment.lParentComId;
        RemoveCommentRequest req = new RemoveCommentRequest(momId, commentId, attachId, 0);
        WupMaster.create(context.hashCode(), req).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse resp) {
                // A null network response only shows the network toast, and no result is read.
                if (ResponseCode.ERR_NET_NULL == resp.getResponseCode()) {
                    ToastUtil.show("网络不给力~");
                    return;
                }

                int respUid = resp.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp rsp = resp.getResponse(RemoveCommentRequest.class);
                // Success needs a non-negative result code and a parsed response. On failure the
                // server's sMsg is shown if non-empty, else the fixed delete-failed text.
                if (respUid >= 0 && rsp != null) {
                    removeComment(comment, false);
                    // The event carries the adapter's hash code, so it is posted only while an
                    // adapter is attached.
                    if (DeleteCommentHelper.this.adapter != null) {
                        EventBus.getDefault().post(new EBCommentDetailChildComment(DeleteCommentHelper.this.adapter.hashCode(), true, comment, 1));
                    }

                } else {
                    ToastUtil.show(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "删除失败");
                }
            }
        });
    }
}
