/*
 * Receives callbacks from a CommentPostTask and hands the UI work to runnables on the main thread,
 * but only while the activity is alive. commentPost clears the posting flag before posting
 * CommentPostRunnable.
 */
package com.duowan.bi.biz.discovery;

import com.duowan.bi.biz.comment.CommentPostTask;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.wup.ZB.ContentItem;

import java.util.ArrayList;
import java.util.Hashtable;

class CommentPostListener implements CommentPostTask.OnCommentPostListener {
    final CommentDetailActivity activity;
    final ArrayList mediaItems;

    CommentPostListener(CommentDetailActivity activity, ArrayList mediaItems) {
        this.activity = activity;
        this.mediaItems = mediaItems;
    }

    @Override
    public void commentPost(boolean success, CommentPostTask task, int code, String msg, Hashtable<String, ContentItem> contentItems, Hashtable<String, CommentMediaItem> commentMediaItems) {
        if (!activity.isDestroyed()) {
            // Cleared on the callback's thread, before the UI runnable, so the back key stops
            // treating the post as running.
            activity.isPosting = false;
            activity.runOnUiThread(new CommentPostRunnable(this, success, task, msg));
        }
    }

    @Override
    public void uploadComplete(long createTime, boolean isSuccess) {
        // Upload notices whose createTime does not match the activity's current postTask are
        // ignored, which drops callbacks from a task that has been replaced.
        if (!activity.isDestroyed() && activity.postTask != null && activity.postTask.getCreateTime() == createTime) {
            activity.runOnUiThread(new CommentPostUploadRunnable(this));
        }
    }

    @Override
    public void resUploadProg(long createTime, String key, int progress) {
    }
}
