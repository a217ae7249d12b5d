/*
 * Finishes a post on the UI thread: it always re-enables input and hides the status overlay, then
 * reports the outcome. Success counts only when the finished task is still the activity's
 * postTask.
 */
package com.duowan.bi.biz.discovery;

import android.text.TextUtils;

import com.duowan.bi.R;
import com.duowan.bi.biz.comment.CommentPostTask;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;

class CommentPostRunnable implements Runnable {
    final CommentPostListener listener;
    final boolean isSuccess;
    final CommentPostTask task;
    final String message;
    CommentPostRunnable(CommentPostListener listener, boolean isSuccess, CommentPostTask task, String message) {
        this.listener = listener;
        this.isSuccess = isSuccess;
        this.task = task;
        this.message = message;
    }
    @Override
    public void run() {
        listener.activity.inputFragment.enableInput();
        listener.activity.statusLayout.hide();

        // Success shows a toast, logs the media count ("0" when no list was given), clears the
        // input and the reply target, and shows notification tips.
        if (isSuccess && task.equals(listener.activity.postTask)) {
            ToastUtil.showSuccess("发布评论成功！");
            StatisticsUtil2.onEventValue(listener.activity, "CommentModuleImageCount", listener.mediaItems == null ? "0" : Integer.toString(listener.mediaItems.size()));
            listener.activity.inputFragment.resetInput();
            listener.activity.setReplyTarget(null);
            DialogUtil.showNotificationTips(listener.activity, listener.activity.getString(R.string.notification_tips_when_comment), false);
        } else {
            // The warning shows the server message when there is one, or a default text.
            ToastUtil.showWarning(TextUtils.isEmpty(this.message) ? "发布评论失败！" : this.message);
        }
    }
}
