/*
 * Carries out the favor and delete actions of a comment row over WUP, using the comment, views,
 * adapter and callbacks the parent holder supplies. A favor tap flips the heart at once and
 * ignores further taps until the answer arrives; the server's op then sets the stored state and
 * count, and a failed answer restores the heart from the stored state. A delete waits for the
 * server, and only a successful reply removes the row and posts an event for the other lists.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.proto.request.PostCommentExFavorRequest;
import com.duowan.bi.proto.request.RemoveCommentRequest;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.PostCommentExFavorRsp;
import com.duowan.bi.wup.ZB.RemoveCommentExRsp;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * A comment row that can be favored and deleted. The selected index (setSelectedIndex) is the
 * comment source sent with a delete.
 */
public class BaseCommentViewHolder extends CommentItemViewHolder {

    /**
     * True from a favor tap until its answer arrives, so one row never has two favor requests out
     * together.
     */
    private boolean favorPending;

    public BaseCommentViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * The favor op: 1 favors, 2 takes the favor back; a comment favored (iOperate 1) is unfavored.
     */
    protected int nextFavorOp() {
        // Read from the stored state, not from the heart on screen, so it follows what the server
        // last confirmed.
        return comment.comment.iOperate == 1 ? 2 : 1;
    }

    /**
     * Flips the heart at once; the server's answer then sets the state and count (or puts the
     * heart back on failure).
     */
    @Override
    protected void onFavorClick() {
        if (comment == null || comment.comment == null || favorPending) {
            return;
        }
        favorPending = true;
        int op = nextFavorOp();
        if (op == 1) {
            // The stored iOperate and count stay as they are until onFavorResponse.
            personalLayout.getFavorView().showFavor();
        } else {
            personalLayout.getFavorView().showUnfavor();
        }
        final WupRequest<PostCommentExFavorRsp> request = createFavorRequest(comment.comment, op);
        WupMaster.create(context.hashCode(), request).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(WupResponse response) {
                // Cleared before the answer is handled, so a failed request still lets the user
                // tap again.
                favorPending = false;
                // The result is looked up by the request's runtime class, so a subclass whose
                // createFavorRequest returns another request type still finds its own answer.
                Class requestClass = request.getClass();
                onFavorResponse(response.getResultCode(requestClass), (PostCommentExFavorRsp) response.getResponse(requestClass));
            }
        });
    }

    /**
     * The favor request of this kind of comment.
     */
    protected WupRequest<PostCommentExFavorRsp> createFavorRequest(CommentEx target, int op) {
        return new PostCommentExFavorRequest(target.lMomId, target.lComId, op);
    }

    private void onFavorResponse(int code, PostCommentExFavorRsp rsp) {
        // If the row no longer holds a comment, the answer is dropped.
        if (comment == null || comment.comment == null) {
            return;
        }
        CommentEx target = comment.comment;
        if (code > -1 && rsp != null) {
            // The server's op decides the direction: with 5 favors, op 1 makes the count 6 and any
            // other op makes it 4.
            if (rsp.iOp == 1) {
                target.iFavorNum++;
            } else {
                target.iFavorNum--;
            }
            target.iOperate = rsp.iOp;
            personalLayout.getFavorView().setFavor(rsp.iOp == 1);
            // A count of 0 or below shows a blank instead of a number.
            personalLayout.setFavorCount(target.iFavorNum > 0 ? String.valueOf(target.iFavorNum) : " ");
            if (favorCallback != null) {
                favorCallback.onFavorSuccess(comment);
            }
        } else {
            // The heart goes back to the last confirmed state, undoing the flip made at the tap.
            personalLayout.getFavorView().setFavor(target.iOperate == 1);
            if (favorCallback != null) {
                favorCallback.onFavorFail(comment);
            }
        }
    }

    /**
     * A reply is deleted under its parent, a comment with parent 0. Once the server agrees, the
     * row goes and the other lists are told.
     */
    @Override
    protected void onDeleteComment(final CommentEx target, final boolean isReply) {
        // A reply sends its lParentComId; a top-level comment sends 0.
        long parentId = isReply ? target.lParentComId : 0;
        RemoveCommentRequest request = new RemoveCommentRequest(target.lMomId, target.lComId, parentId, replyIndex);
        WupMaster.create(context.hashCode(), request).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // With no network a toast is shown and the row is left as it is.
                if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                    ToastUtil.showError("网络不给力~");
                    return;
                }
                int code = response.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp rsp = response.getResponse(RemoveCommentRequest.class);
                if (code >= 0 && rsp != null) {
                    removeComment(target, isReply);
                    // The event carries the adapter's hash, or 0 when there is no adapter,
                    // together with the removed comment.
                    EventBus.getDefault().post(new EBCommentDetailChildComment(adapter != null ? adapter.hashCode() : 0, true, target, 1));
                } else {
                    // The server's message is shown when it has one, else a fixed text.
                    ToastUtil.showError(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "删除失败");
                }
            }
        });
    }
}
