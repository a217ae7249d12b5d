/*
 * Applies the result of a comment post started by MomentDetailActivity to that activity's screen.
 * It first clears the activity's commenting flag on the calling thread, then does all view work on
 * the UI thread: it re-enables input and hides the status layout. After that it either reports a
 * success (statistics, input reset, reply target cleared, notification tip) or shows an error. The
 * success branch runs only when the finished task is still the activity's current commentPostTask.
 */
package com.duowan.bi.biz.discovery;

import android.text.TextUtils;

import com.duowan.bi.R;
import com.duowan.bi.biz.comment.CommentPostTask;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.ContentItem;

import java.util.ArrayList;
import java.util.Hashtable;

class CommentPostCallback implements CommentPostTask.OnCommentPostListener {
    final MomentDetailActivity activity;
    /**
     * Media list that was posted; its size is reported as the image count, and "0" is sent when it
     * is null.
     */
    final ArrayList list;

    CommentPostCallback(MomentDetailActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void commentPost(final boolean success, final CommentPostTask task, int resultCode, final String errMsg,
                            final Hashtable<String, ContentItem> resImgUrls, Hashtable<String, CommentMediaItem> imgs) {
        // A destroyed activity gets no updates at all, not even the commenting flag reset.
        if (activity.isDestroyed()) {
            return;
        }
        activity.commenting = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.commentInputFragment.enableInput();
                activity.statusLayout.hide();
                // Only the task stored in the activity counts as current; a result from any other
                // task falls through to the error branch even if it succeeded.
                if (success && task.equals(activity.commentPostTask)) {
                    ToastUtil.showSuccess("发布评论成功！");
                    StatisticsUtil2.onEvent(activity, "CommentModuleImageCount", list == null ? "0" : Integer.toString(list.size()));
                    ReportEventCall.reportEventWithContent("PostCommentImagesInfo", activity.commentInputFragment.getTabCounts());
                    activity.commentInputFragment.resetInput();
                    activity.setReplyTarget(null);
                    DialogUtil.showNotificationTips(activity, activity.getString(R.string.notification_tips_when_comment), false);
                } else {
                    // An empty or null errMsg falls back to the generic failure text.
                    ToastUtil.showError(TextUtils.isEmpty(errMsg) ? "发布评论失败！" : errMsg);
                }
            }
        });
    }

    /**
     * Upload progress and per-image completion are ignored; only the final commentPost result
     * changes the UI.
     */
    @Override
    public void resUploadProg(long imgIndex, String sFileName, int uploadSize) {
    }

    @Override
    public void uploadComplete(long imgIndex, boolean success) {
    }
}
