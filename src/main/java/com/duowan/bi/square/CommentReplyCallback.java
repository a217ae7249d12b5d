/*
 * Prepares a reply in UserMsgListActivity when a message is tapped. It sets the draft, comment and
 * parent ids on the activity and then opens the input with the writer's name.
 */
package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.wup.ZB.Comment;

/**
 * A message tapped: the reply goes to that comment (on its draft) and its writer.
 */
class CommentReplyCallback extends WeakHolder<UserMsgListActivity> implements UserMsgListActivity.ReplyCallback {

    CommentReplyCallback(UserMsgListActivity activity) {
        super(activity);
    }

    @Override
    public void onReplySubmitted(long currentCommentId, long replyCommentId, long replyParentId, String replyToName) {
        UserMsgListActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // If the comment is not in the adapter, ownerId keeps its previous value, while the two
        // reply ids are still replaced.
        Comment comment = activity.adapter.findComment(replyCommentId);
        if (comment != null) {
            activity.ownerId = comment.lDraftId;
        }
        activity.replyCommentId = replyCommentId;
        activity.replyParentId = replyParentId;
        // Runs last, after all the ids are set.
        activity.startReply(replyToName);
    }
}
