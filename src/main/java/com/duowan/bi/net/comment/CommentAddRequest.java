package com.duowan.bi.net.comment;

import java.util.ArrayList;

/**
 * A reply from the comment messages: the same call as a comment posted on the draft's page.
 */
public class CommentAddRequest extends com.duowan.bi.net.request.CommentAddRequest {

    public CommentAddRequest(long draftId, String content, ArrayList<String> pics, long replyCommentId, long replyUserId) {
        super(draftId, content, pics, replyCommentId, replyUserId);
    }
}
