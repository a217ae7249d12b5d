/*
 * Reports a comment by POSTing the user id and comment id to the comment API. The function name
 * travels in the path's query string rather than as a parameter, and the expected response type is
 * Void.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 举报评论
 */
public class CommentReportRequest extends ProtoRequest2<Void> {
    private long userId;

    private String commentId;

    public CommentReportRequest(long userId, String commentId) {
        this.userId = userId;
        this.commentId = commentId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiComment.php?funcName=EmoticonCommentReport";
        builder.method = RequestMethod.POST;
        builder.addParam("uId", userId);
        builder.addParam("commentId", commentId);
    }
}
