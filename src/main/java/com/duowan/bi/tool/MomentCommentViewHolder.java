package com.duowan.bi.tool;

import android.content.Context;
import android.view.View;

import com.duowan.bi.proto.request.FavorCommentRequest;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.PostCommentExFavorRsp;
import com.funbox.lang.wup.WupRequest;

/**
 * A comment under a moment: favors go to the moment comment servant, with the comment source
 * (the selected index).
 */
public class MomentCommentViewHolder extends BaseCommentViewHolder {

    public MomentCommentViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected WupRequest<PostCommentExFavorRsp> createFavorRequest(CommentEx target, int op) {
        return new FavorCommentRequest(target.lMomId, target.lComId, op, replyIndex);
    }
}
