/*
 * Handles the favor toggle and the deletion of one comment row by sending each request over the
 * network and updating the comment data and views when the reply arrives. It relies on inherited
 * state: listComment holds the row's comment, personalLayout gives the favor view and count label,
 * and favorCallback and adapter are told about results. The favor view changes before the reply
 * and is then set from the server's answer, while a deletion touches the list only after the
 * server confirms it.
 */
package com.duowan.bi.tool.comment.adapter.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.ebevent.EBCommentDetailChildComment;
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

/**
 * 点赞、删除相关操作
 */

public class CommentActionAdapter extends CommentHolder {

    public CommentActionAdapter(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void onFavorClick() {
        // With no loaded comment there is nothing to send, so the click is ignored.
        if (listComment == null || listComment.comment == null)
            return;

        // 当前为1时发送2；为0或2时发送1；其余发送0
        int iOp;
        switch (listComment.comment.iOperate) {
            case 0:
                iOp = 1;
                break;
            case 1:
                iOp = 2;
                break;
            case 2:
                iOp = 1;
                break;
            default:
                iOp = 0;
                break;
        }
        // The view switches before any reply; if the request fails, the failure branch resets it
        // from the still unchanged iOperate.
        if (iOp == 1) {
            personalLayout.getFavorView().showFavor();
        } else {
            personalLayout.getFavorView().showUnfavor();
        }
        PostCommentExFavorRequest req = new PostCommentExFavorRequest(listComment.comment.lMomId, listComment.comment.lComId, iOp);
        WupMaster.create(Integer.valueOf(context.hashCode()), req).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                int iErrorCode = wupResponse.getResultCode(PostCommentExFavorRequest.class);
                PostCommentExFavorRsp rsp = wupResponse.getResponse(PostCommentExFavorRequest.class);
                // A result code of 0 or more with a body counts as success, and the count follows
                // the server's iOp rather than the value sent: a reply of 1 adds one and any other
                // value subtracts one, so 4 favors and a reply of 1 give 5.
                if (iErrorCode > -1 && rsp != null) {
                    if (rsp.iOp == 1) {
                        ++listComment.comment.iFavorNum;
                    } else {
                        --listComment.comment.iFavorNum;
                    }
                    listComment.comment.iOperate = rsp.iOp;
                    personalLayout.getFavorView().setFavor(rsp.iOp == 1);
                    // A count of 0 or less shows an empty label instead of a number.
                    personalLayout.setFavorCount(listComment.comment.iFavorNum > 0 ? String.valueOf(listComment.comment.iFavorNum) : "");
                    if (favorCallback != null)
                        favorCallback.onFavorSuccess(listComment);
                } else {
                    // iOperate was not changed on failure, so the view returns to favored only if
                    // it was 1 before the click.
                    personalLayout.getFavorView().setFavor(listComment.comment.iOperate == 1);
                    if (favorCallback != null)
                        favorCallback.onFavorFail(listComment);
                }
            }
        });
    }

    @Override
    protected void deleteComment(final CommentEx comment, final boolean child) {
        long lMomId = comment.lMomId;
        long lComId = comment.lComId;
        // Only a child comment sends its parent's id; a top-level deletion sends 0 as the parent.
        long lParentComId = child ? comment.lParentComId : 0;
        RemoveCommentRequest req = new RemoveCommentRequest(lMomId, lComId, lParentComId, 0);
        WupMaster.create(Integer.valueOf(context.hashCode()), req).execute(CachePolicy.ONLY_NET, new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                // With no network the user gets a toast and nothing else happens: the list stays
                // as it is and no event is posted.
                if (ResponseCode.ERR_NET_NULL == wupResponse.getResponseCode()) {
                    ToastUtil.show("网络不给力~");
                    return;
                }
                int iErrorCode = wupResponse.getResultCode(RemoveCommentRequest.class);
                RemoveCommentExRsp rsp = wupResponse.getResponse(RemoveCommentRequest.class);
                if (iErrorCode >= 0 && rsp != null) {
                    // A child is also taken out of the parent's vChildComment list in listComment,
                    // so the stored children match what is shown.
                    removeComment(comment, child);
                    if (child) {
                        listComment.comment.vChildComment.remove(comment);
                    }
                    // Other lists and the comment counts hear of the deleted comment (type 1: removed).
                    EventBus.getDefault().post(new EBCommentDetailChildComment(adapter.hashCode(), true, comment, 1));
                } else {
                    // The server's sMsg is shown when it has text; otherwise a default failure
                    // message is shown.
                    String str = (rsp == null || TextUtils.isEmpty(rsp.sMsg)) ? "删除失败" : rsp.sMsg;
                    ToastUtil.show(str);
                }
            }
        });
    }
}
