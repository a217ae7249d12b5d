/*
 * Receives the result of uploading a comment's picture and finishes sending the comment on
 * DraftDetailActivity. The text and reply target are fixed when the upload starts. On success, the
 * parsed picture url goes to sendComment together with them. On a failure, or a result that cannot
 * be parsed, the activity's posting state is rolled back so the user can post again. Start and
 * progress events are ignored.
 */
package com.duowan.bi.square;

import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.ToastUtils;

/**
 * The upload of a comment's picture: the comment is sent with the picture's url; a failed upload
 * gives the input back.
 */
class ImageUploadCallback extends WeakHolder<DraftDetailActivity> implements IDownloadListener {
    private final String content;
    private final long replyCommentId;
    private final long replyUserId;

    ImageUploadCallback(DraftDetailActivity activity, String content, long replyCommentId, long replyUserId) {
        super(activity);
        this.content = content;
        this.replyCommentId = replyCommentId;
        this.replyUserId = replyUserId;
    }

    @Override
    public void onLoadingStarted(String url) {
    }

    @Override
    public void onLoadingProgressUpdate(String url, int progress) {
    }

    @Override
    public void onLoadingComplete(String url, String result) {
        DraftDetailActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // A null from the parser counts as a failed upload, so the same rollback path runs.
        String pictureUrl = CommonUtils.parseUploadResult(result);
        if (pictureUrl == null) {
            onLoadingFailed(url, result);
            return;
        }
        activity.sendComment(content, pictureUrl, replyCommentId, replyUserId);
    }

    @Override
    public void onLoadingFailed(String url, String failMsg) {
        DraftDetailActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.dismissLoading();
        activity.posting = false;
        activity.commentButton.setEnabled(true);
        activity.updatePostButton();
        ToastUtils.show("图片上传失败");
    }
}
