/*
 * Handles the server's answer to a comment posted from DraftDetailActivity. The loading view,
 * posting flag, button and input shade are reset on every answer. Only a non-negative code with a
 * returned comment inserts the comment, raises and shows the draft's count, clears the pictures
 * and input, and posts a CommentAddEvent.
 */
package com.duowan.bi.square;

import android.view.View;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.event.CommentAddEvent;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.request.CommentAddRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.Comment;

import org.greenrobot.eventbus.EventBus;

/**
 * The answer to a posted comment: it heads the list, the draft counts one more comment (here and,
 * through CommentAddEvent, in the draft lists) and the input is cleared; a refusal keeps the input.
 */
class PostCommentCallback extends WeakHolder<DraftDetailActivity> implements ProtoCallback2 {

    PostCommentCallback(DraftDetailActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(ProtoResponse response) {
        DraftDetailActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Runs before the result check, so a failed post also lets the user try again.
        activity.dismissLoading();
        activity.posting = false;
        activity.commentButton.setEnabled(true);
        activity.commentInputShade.setVisibility(View.GONE);
        Comment comment = response.getResponse(CommentAddRequest.class);
        if (response.resultCode >= 0 && comment != null) {
            activity.adapter.addComment(comment);
            activity.commentList.scrollToPosition(0);
            activity.draft.iCommentNum++;
            activity.commentNumView.setText(String.valueOf(activity.draft.iCommentNum));
            activity.addPictureView.clearPictures();
            activity.resetCommentInput(true);
            EventBus.getDefault().post(new CommentAddEvent(comment));
            ToastUtils.show("评论成功");
        } else {
            ToastUtils.show(response.message != null ? response.message : "评论失败");
        }
        // Called on both outcomes, after the input may have been cleared, so the post button
        // matches the current input.
        activity.updatePostButton();
    }
}
