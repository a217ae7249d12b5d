/*
 * Adds delete and like behaviour to a comment row by overriding the two empty hooks of
 * CommentHolder. deleteComment sends a network-only remove request, including the parent id only
 * for replies. On success it removes the comment locally and posts an EBCommentDetailChildComment
 * event. onFavorClick switches the like icon at once and sends the chosen operation. When the
 * reply arrives it either applies the server's state and count or restores the icon, then notifies
 * favorCallback. Both methods read context and sourceType from the base holder, so setSourceType
 * should run before the user can act.
 */
package com.duowan.bi.tool.comment.adapter.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.ebevent.EBCommentDetailChildComment;
import com.duowan.bi.proto.request.FavorCommentRequest;
import com.duowan.bi.proto.request.RemoveCommentRequest;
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

public class ChildCommentHolder extends CommentHolder {

    public ChildCommentHolder(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected void deleteComment(final CommentEx comment, final boolean isReply) {
        long momId = comment.lMomId;
        long comId = comment.lComId;
        // A top-level comment is sent with parentId 0; a reply carries its lParentComId.
        long parentId = isReply ? comment.lParentComId : 0;
        final RemoveCommentRequest removeCommentRequest = new RemoveCommentRequest(momId, comId, parentId, sourceType);
        WupMaster.create(context.hashCode(), removeCommentRequest).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // A missing network response shows a network toast and stops before the result
                // code is read.
                if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                    ToastUtil.showError("网络不给力~");
                    return;
                }
                int removeCommentIndex = response.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp removeCommentRsp = response.getResponse(RemoveCommentRequest.class);
                if (removeCommentIndex < 0 || removeCommentRsp == null) {
                    ToastUtil.showError(removeCommentRsp != null && !TextUtils.isEmpty(removeCommentRsp.sMsg) ? removeCommentRsp.sMsg : "删除失败");
                    return;
                }
                // isReply decides the path: either the parent's child list is edited and the row
                // rebound, or the whole row is removed from the adapter.
                removeComment(comment, isReply);

                if (adapter != null) {
                    EBCommentDetailChildComment delComment = new EBCommentDetailChildComment(adapter.hashCode(), true, comment, 1);
                    EventBus.getDefault().post(delComment);
                }

            }
        });
    }

    @Override
    protected void onFavorClick() {
        // The tap is ignored when nothing is bound yet.
        if (listComment == null || listComment.comment == null) {
            return;
        }
        // operate 0 or 2 maps to operation 1, and operate 1 maps to operation 2. Any other stored
        // value leaves operationType at 0, which takes the unlike branch below and is sent as 0.
        int operationType = 0;
        int operate = listComment.comment.iOperate;
        if (operate == 0) {
            operationType = 1;
        } else if (operate == 1) {
            operationType = 2;
        } else if (operate == 2) {
            operationType = 1;
        }

        // The icon changes before the request is sent. The callback then either confirms it with
        // the server's iOp or resets it from the unchanged iOperate.
        if (operationType == 1) {
            personalLayout.getFavorView().showFavor();
        } else {
            personalLayout.getFavorView().showUnfavor();
        }

        FavorCommentRequest request = new FavorCommentRequest(listComment.comment.lMomId, listComment.comment.lComId, operationType, sourceType);
        WupMaster.create(context.hashCode(), request).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                int favorRespIndex = response.getResultCode(FavorCommentRequest.class);
                PostCommentExFavorRsp favorCommentRsp = response.getResponse(FavorCommentRequest.class);

                // Result code -117 is accepted as well as any non-negative code, but only when a
                // response body came back.
                if ((favorRespIndex > -1 || favorRespIndex == -117) && favorCommentRsp != null) {
                    // The local count moves one step in the direction the server reports: iOp 1
                    // adds one and any other value subtracts one, so a count of 4 becomes 5 after
                    // a like and 3 after an unlike.
                    if (favorCommentRsp.iOp == 1) { //点赞数加1
                        listComment.comment.iFavorNum++;
                    } else {
                        listComment.comment.iFavorNum--;
                    }
                    listComment.comment.iOperate = favorCommentRsp.iOp;
                    personalLayout.getFavorView().setFavor(favorCommentRsp.iOp == 1);
                    // A count of zero or below is shown as an empty string.
                    personalLayout.setFavorCount(listComment.comment.iFavorNum <= 0 ? "" : String.valueOf(listComment.comment.iFavorNum));
                    if (favorCallback != null) {
                        favorCallback.onFavorSuccess(listComment);
                    }
                } else {  //失败
                    // iOperate was not touched on failure, so this puts the icon back to its state
                    // before the tap.
                    personalLayout.getFavorView().setFavor(listComment.comment.iOperate == 1);
                    if (favorCallback != null) {
                        favorCallback.onFavorFail(listComment);
                    }
                }
            }
        });
    }

}
