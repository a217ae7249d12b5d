/*
 * Builds the form POST that adds a comment, or a reply, to a draft. Caching is off, so each call
 * reaches the server and its answer is never stored.
 */
package com.duowan.bi.net.request;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.duowan.bi.wup.ZB.Comment;

import java.util.ArrayList;

/**
 * Posts a comment on a draft (or a reply to one of its comments); the answer is the comment as stored.
 */
public class CommentAddRequest extends ProtoRequest2<Comment> {
    private final long draftId;
    private final String content;
    private final ArrayList<String> pics;
    private final long replyCommentId;
    private final long replyUserId;

    public CommentAddRequest(long draftId, String content, ArrayList<String> pics, long replyCommentId, long replyUserId) {
        this.draftId = draftId;
        this.content = content;
        this.pics = pics;
        this.replyCommentId = replyCommentId;
        this.replyUserId = replyUserId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "square/apiDraft.php";
        builder.addParam("funcName", "AddComment");
        // POST sends the content and the picture list in the form body instead of the URL.
        builder.method = RequestMethod.POST;
        builder.addParam("draftId", draftId);
        builder.addParam("content", content);
        // Pictures are joined with commas, e.g. [a, b] becomes "a,b". An empty list gives an empty
        // text, which is still sent, because addParam drops only null.
        builder.addParam("pics", android.text.TextUtils.join(",", pics));
        // Both reply ids are sent on every call, whatever values the caller passed.
        builder.addParam("replyComId", replyCommentId);
        builder.addParam("replyUid", replyUserId);
        builder.cacheEnabled = false;
        // The token and own uid are added only when a profile with an id is loaded.
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            builder.accessToken = UserModel.getUserProfile().tId.sAccessToken;
            builder.addParam("myUid", UserModel.getUserProfile().tId.lUid);
        }
    }
}
