/*
 * Continues a reply in UserMsgListActivity once its picture upload ends. A completed upload's
 * result is parsed into a picture url and passed to sendComment with the stored text and ids. A
 * failed upload, or a result that cannot be parsed, ends the submission and lets the user post
 * again.
 */
package com.duowan.bi.square;

import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.ToastUtils;

/**
 * The upload of a reply's picture: the reply is sent with the picture's url; a failed upload
 * gives the input back.
 */
class CommentUploadCallback extends WeakHolder<UserMsgListActivity> implements IDownloadListener {
    /**
     * The text, reply comment id and parent id are captured when the upload starts, so later
     * changes on the activity do not affect this reply.
     */
    private final String content;
    private final long replyId;
    private final long parentId;

    CommentUploadCallback(UserMsgListActivity activity, String content, long replyId, long parentId) {
        super(activity);
        this.content = content;
        this.replyId = replyId;
        this.parentId = parentId;
    }

    /**
     * The start of the upload and its progress need no handling.
     */
    @Override
    public void onLoadingStarted(String url) {
    }

    @Override
    public void onLoadingProgressUpdate(String url, int progress) {
    }

    @Override
    public void onLoadingComplete(String url, String result) {
        UserMsgListActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        String pictureUrl = CommonUtils.parseUploadResult(result);
        // A result that yields no url is handled the same way as a failed upload.
        if (pictureUrl == null) {
            onLoadingFailed(url, result);
            return;
        }
        activity.sendComment(content, pictureUrl, replyId, parentId);
    }

    @Override
    public void onLoadingFailed(String url, String failMsg) {
        UserMsgListActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Resetting submitting and the post button lets the user try again. updatePostButtonState
        // runs after setEnabled(true), so it decides the final state of the button.
        activity.dismissLoading();
        activity.submitting = false;
        activity.postButton.setEnabled(true);
        activity.updatePostButtonState();
        ToastUtils.show("图片上传失败");
    }
}
