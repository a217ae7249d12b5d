/*
 * Handles favor toggling and comment deletion for a comment row holder. onFavorClick picks the
 * next favor operation from the bound comment's iOperate, changes the icon at once and sends a
 * PostCommentExFavorRequest. The reply then either updates count, state and label and tells
 * favorCallback, or restores the icon. onDeleteComment sends a RemoveCommentRequest, and on
 * success removes the comment, drops a child from its parent's child list and posts a
 * CommentFavorEvent. Both requests run network-only, and both callbacks read and write the
 * holder's comment field.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.ebevent.CommentFavorEvent;
import com.duowan.bi.proto.request.RemoveCommentRequest;
import com.duowan.bi.proto.request.PostCommentExFavorRequest;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.PostCommentExFavorRsp;
import com.duowan.bi.wup.ZB.RemoveCommentExRsp;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;

import org.greenrobot.eventbus.EventBus;

public class MaterialCommentActions extends CommentItemViewHolder {
    public MaterialCommentActions(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void onFavorClick() {
        if (comment == null || comment.comment == null) return;
        int itemOperator = comment.comment.iOperate;

        // Maps the current state to the requested op: 0 or 2 gives 1, 1 gives 2, and any other
        // value leaves 0. For example, iOperate 1 sends 2 and shows the unfavor icon.
        int operator = 0;
        if (itemOperator == 0) operator = 1;
        else if (itemOperator == 1) operator = 2;
        else if (itemOperator == 2) operator = 1;

        // The icon changes before the reply arrives, so the failure branch must set it back.
        if (operator == 1) {
            personalLayout.getFavorView().showFavor();
        } else {
            personalLayout.getFavorView().showUnfavor();
        }

        PostCommentExFavorRequest req = new PostCommentExFavorRequest(comment.comment.lMomId, comment.comment.lComId, operator);

        WupMaster.create(context.hashCode(), req).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse resp) {
                int respUid = resp.getResultCode(PostCommentExFavorRequest.class);
                PostCommentExFavorRsp rsp = resp.getResponse(PostCommentExFavorRequest.class);

                // Success requires a result code above -1 and a parsed response.
                if (respUid > -1 && rsp != null) {
                    // The count follows the server's iOp, not the requested op. For example,
                    // iFavorNum 5 with a reply iOp of 2 becomes 4.
                    if (rsp.iOp == 1) {
                        comment.comment.iFavorNum += 1;
                    } else {
                        comment.comment.iFavorNum -= 1;
                    }
                    comment.comment.iOperate = rsp.iOp;

                    personalLayout.getFavorView().setFavor(rsp.iOp == 1);
                    int favorNum = comment.comment.iFavorNum;
                    // A count of zero or below shows an empty label instead of a number.
                    personalLayout.setFavorCount(favorNum <= 0 ? "" : String.valueOf(favorNum));
                    if (favorCallback != null) {
                        favorCallback.onFavorSuccess(comment);
                    }

                } else {
                    // iOperate is untouched on failure, so the icon returns to its state from
                    // before the click.
                    int itemOperator = comment.comment.iOperate;
                    personalLayout.getFavorView().setFavor(itemOperator == 1);
                    if (favorCallback != null) {
                        favorCallback.onFavorFail(comment);
                    }
                }
            }
        });
    }

    @Override
    protected void onDeleteComment(final CommentEx comment, final boolean isChild) {
        long momId = comment.lMomId;

        long commentId = comment.lComId; //评论 id

        // A top-level comment sends 0 as the attach id, and a child comment sends its parent's id.
        long attachId = 0L;
        if (isChild) {
            attachId = comment.lParentComId;
        }
        RemoveCommentRequest req = new RemoveCommentRequest(momId, commentId, attachId, 0);
        WupMaster.create(context.hashCode(), req).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse resp) {
                if (ResponseCode.ERR_NET_NULL == resp.getResponseCode()) {
                    ToastUtil.show("网络不给力~");
                    return;
                }
                int respUid = resp.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp rsp = resp.getResponse(RemoveCommentRequest.class);

                if (respUid >= 0 && rsp != null) {
                    removeComment(comment, isChild);

                    // A deleted child is also removed from the bound parent's vChildComment, so
                    // the parent row's data no longer lists it.
                    if (isChild) {
                        MaterialCommentActions.this.comment.comment.vChildComment.remove(comment);
                    }
                    // The event carries the deleted child, or for a top-level delete the holder's
                    // own comment, with 1 or 0 marking which.
                    CommentEx toUpdate = isChild ? comment : MaterialCommentActions.this.comment.comment;
                    EventBus.getDefault().post(new CommentFavorEvent(adapter.hashCode(), true, toUpdate, isChild ? 1 : 0));
                } else {
                    ToastUtil.show(rsp != null && !TextUtils.isEmpty(rsp.sMsg) ? rsp.sMsg : "删除失败");
                }
            }
        });
    }
}
