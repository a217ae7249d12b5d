/*
 * Wraps a single CommentEx, stored as given without any check.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.CommentEx;

public class CommentPostedEvent {
    public final CommentEx comment;

    public CommentPostedEvent(CommentEx comment) {
        this.comment = comment;
    }
}
