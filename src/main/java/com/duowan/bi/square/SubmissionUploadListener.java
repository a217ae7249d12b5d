package com.duowan.bi.square;

import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.ToastUtils;

/**
 * The upload of the draft's picture: its url is kept (a second tap sends no second upload) and the
 * draft is sent with it; a failed upload lets the user tap again.
 */
class SubmissionUploadListener extends WeakHolder<SubmissionActivity> implements IDownloadListener {
    private final String suggestion;

    SubmissionUploadListener(SubmissionActivity activity, String suggestion) {
        super(activity);
        this.suggestion = suggestion;
    }

    @Override
    public void onLoadingStarted(String url) {
    }

    @Override
    public void onLoadingProgressUpdate(String url, int progress) {
    }

    @Override
    public void onLoadingComplete(String url, String result) {
        SubmissionActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        String imageUrl = CommonUtils.parseUploadResult(result);
        if (imageUrl == null) {
            onLoadingFailed(url, result);
            return;
        }
        activity.imageUrl = imageUrl;
        activity.submitSuggestion(imageUrl, suggestion);
    }

    @Override
    public void onLoadingFailed(String url, String failMsg) {
        SubmissionActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.dismissLoading();
        activity.submitBtn.setClickable(true);
        ToastUtils.show("图片上传失败");
    }
}
