package com.duowan.bi.proto;

import com.duowan.bi.entity.PostEmoticonCommentFavorRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * Posts a favor action on one emoticon comment. The function name goes in the path's query string,
 * and the user id, comment id and action go as POST parameters.
 */
public class PostEmoticonCommentFavorRequest extends ProtoRequest2<PostEmoticonCommentFavorRsp> {
    private long userId;
    private String commentId;
    private int action;

    public PostEmoticonCommentFavorRequest(long userId, String commentId, int action) {
        this.userId = userId;
        this.commentId = commentId;
        this.action = action;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiComment.php?funcName=PostEmoticonCommentFavor";
        builder.method = RequestMethod.POST;
        // userId is turned into its decimal string before it is added, while action is added as an
        // int.
        builder.addParam("uId", String.valueOf(userId));
        builder.addParam("commentId", commentId);
        builder.addParam("action", action);
    }
}
