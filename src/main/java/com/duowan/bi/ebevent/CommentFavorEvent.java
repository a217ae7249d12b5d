package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.CommentEx;

/**
 * A comment's favor state changed (type 0: top-level comment, 1: child comment). hashCode()
 * answers the hash code of the adapter that posted it.
 */
public class CommentFavorEvent {
    private final int senderHashCode;
    public final boolean success;
    public final CommentEx comment;
    public final CommentEx favors;
    public final CommentEx target;
    public final long momId;
    public final int type;

    public CommentFavorEvent(int senderHashCode, boolean success, CommentEx comment, int type) {
        this.senderHashCode = senderHashCode;
        this.success = success;
        this.comment = comment;
        this.favors = comment;
        this.target = comment;
        this.momId = comment != null ? comment.lMomId : 0;
        this.type = type;
    }

    @Override
    public int hashCode() {
        return senderHashCode;
    }
}
