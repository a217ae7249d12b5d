/*
 * Holds a news id and a comment list. targetId is always set to the same value as newsId, so the
 * two fields never differ.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.Comment;

import java.util.ArrayList;

/**
 * The first comments of a news item changed.
 */
public class CommentChangeEvent {
    public final long newsId;
    public final long targetId;
    public final ArrayList<Comment> comments;

    public CommentChangeEvent(long newsId, ArrayList<Comment> comments) {
        this.newsId = newsId;
        this.targetId = newsId;
        this.comments = comments;
    }
}
