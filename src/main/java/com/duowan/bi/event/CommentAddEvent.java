/*
 * An event holding one Comment reference, set once by the constructor.
 */
package com.duowan.bi.event;

import com.duowan.bi.wup.ZB.Comment;

public class CommentAddEvent {
    public final Comment comment;

    public CommentAddEvent(Comment comment) {
        this.comment = comment;
    }
}
