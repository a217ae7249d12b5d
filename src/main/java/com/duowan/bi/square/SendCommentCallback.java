/*
 * Handles the server's answer to a reply sent from UserMsgListActivity. The loading view,
 * submitting flag and shade are reset on every answer. On a non-negative code with a returned
 * comment, the text and pictures are cleared, the reply input is hidden and a CommentAddEvent is
 * posted. Otherwise the server's message, or a default one, is toasted.
 */
package com.duowan.bi.square;

import android.view.View;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.event.CommentAddEvent;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.comment.CommentAddRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.Comment;

import org.greenrobot.eventbus.EventBus;

/**
 * The answer to a reply: the input is cleared and put away, and the draft lists count the comment
 * (CommentAddEvent); a refusal keeps the input.
 */
class SendCommentCallback extends WeakHolder<UserMsgListActivity> implements ProtoCallback2 {

    SendCommentCallback(UserMsgListActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(ProtoResponse response) {
        UserMsgListActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.dismissLoading();
        // Cleared on both outcomes, so a failed reply can be sent again.
        activity.submitting = false;
        activity.draftShade.setVisibility(View.GONE);
        Comment comment = response.getResponse(CommentAddRequest.class);
        if (response.resultCode >= 0 && comment != null) {
            activity.draftEditText.setText("");
            activity.addPictureView.clearPictures();
            activity.hideReplyInput();
            EventBus.getDefault().post(new CommentAddEvent(comment));
            ToastUtils.show("回复成功");
        } else {
            ToastUtils.show(response.message != null ? response.message : "回复失败");
        }
        // Runs last, so the button reflects the input after any clearing.
        activity.updatePostButtonState();
    }
}
