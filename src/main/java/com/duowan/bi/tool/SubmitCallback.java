package com.duowan.bi.tool;

import android.text.TextUtils;

import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.ToastUtils;

/**
 * Contribution: the picture's upload. Uploaded, its address is kept (a second try does not upload
 * it again) and the contribution is sent with the contact and words given at the tap.
 */
class SubmitCallback implements IDownloadListener {
    private final ContributeActivity activity;
    private final String contact;
    private final String suggestion;

    SubmitCallback(ContributeActivity activity, String contact, String suggestion) {
        this.activity = activity;
        this.contact = contact;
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
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The upload server answers with the uploaded picture's address in its result.
        String uploaded = CommonUtils.parseUploadResult(result);
        if (TextUtils.isEmpty(uploaded)) {
            onLoadingFailed(url, null);
            return;
        }
        activity.uploadedUrl = uploaded;
        activity.submitFeedback(uploaded, contact, suggestion);
    }

    @Override
    public void onLoadingFailed(String url, String failMsg) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.dismissLoading();
        activity.submitButton.setClickable(true);
        ToastUtils.show("图片上传失败，请重试");
    }
}
