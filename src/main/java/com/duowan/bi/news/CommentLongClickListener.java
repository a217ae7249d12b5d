/*
 * Handles a long press on one comment row. It decides whether the signed-in user wrote the
 * comment, picks the view to anchor a NewsCommentTip to, and shows that tip. The fields keep the
 * adapter, comment, holder and row so that TipCallback can act on the chosen option.
 */
package com.duowan.bi.news;

import android.view.View;
import android.view.ViewGroup;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.Comment;

class CommentLongClickListener implements View.OnLongClickListener {
    final CommentAdapter2 adapter;
    final Comment comment;
    final CommentAdapter2.ViewHolder holder;
    final View view;

    CommentLongClickListener(CommentAdapter2 adapter, Comment comment, CommentAdapter2.ViewHolder holder, View view) {
        this.adapter = adapter;
        this.comment = comment;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean myComment = false;
        // myComment becomes true only when a profile with a tId exists and its lUid equals the
        // comment author's.
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null
                && UserModel.getUserProfile().tId.lUid == comment.lUid) {
            myComment = true;
        }
        // The tip anchors to the picture area when the comment has pictures, otherwise to the
        // text.
        View anchor = comment.vPic != null && comment.vPic.size() > 0 ? holder.pictureLayout : holder.contentView;
        // Uses the layout params of the row given at construction, not of the view passed in.
        NewsCommentTip commentTip = new NewsCommentTip(anchor, this.view.getLayoutParams(), myComment);

        commentTip.show(new TipCallback(this));
        // Returning false leaves the long press unconsumed, so Android may still deliver the row's
        // click when the finger is released.
        return false;
    }
}
