package com.duowan.bi.net.comment;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.wup.ZB.DraftDetailRsp;

/**
 * The signed-in user's comment messages (comments on the user's drafts and replies to the user's
 * comments), newest first, a page from beginId (0: the first page).
 */
public class CommentListRequest extends ProtoRequest2<DraftDetailRsp> {
    private final long beginId;

    public CommentListRequest(long beginId) {
        this.beginId = beginId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "GetMyCommentMsg");
        builder.addParam("beginId", beginId);
        builder.cacheEnabled = false;
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("myUid", UserModel.getUserProfile().tId.lUid);
        }
    }
}
