package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.Comment;

import java.util.ArrayList;

/**
 * The comment list of a news item was loaded.
 */
public class CommentListLoadedEvent {
    public final long newsId;
    public final ArrayList<Comment> comments;

    public CommentListLoadedEvent(long newsId, ArrayList<Comment> comments) {
        this.newsId = newsId;
        this.comments = comments;
    }
}
