package com.duowan.bi.ebevent;

import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.CommentUserInfo;

import java.util.ArrayList;

/**
 * A comment was posted on a news item; lists showing that item prepend it.
 */
public class CommentPostedEvent2 {
    public final long newsId;
    public final Comment comment;

    public CommentPostedEvent2(long newsId, Comment comment) {
        this.newsId = newsId;
        this.comment = comment;
    }

    /**
     * Builds the comment as the server would return it, for showing before the list reloads.
     */
    public static Comment buildComment(long uid, String content, ArrayList<String> pics, String icon, String nickname) {
        Comment comment = new Comment();
        comment.lUid = uid;
        comment.sContent = content;
        comment.vPic = pics;
        comment.iComTime = (int) (System.currentTimeMillis() / 1000L);
        CommentUserInfo userInfo = new CommentUserInfo();
        userInfo.sIcon = icon;
        userInfo.sNickname = nickname;
        comment.tUserInfo = userInfo;
        return comment;
    }
}
