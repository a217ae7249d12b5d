package com.duowan.bi.net.request;

import com.duowan.bi.proto.request.OperateCommentProto;

/**
 * Likes (0) or dislikes (1) a draft: the comment operation on the draft itself (comment id 0).
 */
public class DraftOperateRequest extends OperateCommentProto {

    public DraftOperateRequest(long draftId, int operate) {
        super(draftId, 0, operate, 0);
    }
}
