package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.CommentEx;

/**
 * A child comment was changed (type 1: removed). hashCode() answers the hash code of the adapter
 * that posted it, so that adapter can skip its own event.
 */
public class EBCommentDetailChildComment {
    private final int senderHashCode;
    public final boolean success;
    public final CommentEx comment;
    public final CommentEx commentEx;
    public final int type;

    public EBCommentDetailChildComment(int senderHashCode, boolean success, CommentEx comment, int type) {
        this.senderHashCode = senderHashCode;
        this.success = success;
        this.comment = comment;
        this.commentEx = comment;
        this.type = type;
    }

    @Override
    public int hashCode() {
        return senderHashCode;
    }
}
