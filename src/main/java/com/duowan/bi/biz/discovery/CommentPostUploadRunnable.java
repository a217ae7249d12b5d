package com.duowan.bi.biz.discovery;

/**
 * The media of a comment are uploaded: the status now tells the comment itself is being posted.
 */
class CommentPostUploadRunnable implements Runnable {
    final CommentPostListener listener;

    CommentPostUploadRunnable(CommentPostListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.statusLayout.showMsg("正在发布评论～");
    }
}
