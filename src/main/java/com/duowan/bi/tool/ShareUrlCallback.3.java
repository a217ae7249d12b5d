package com.duowan.bi.tool;

import com.duowan.bi.utils.uploader.GetShareVideoURLTask;
import com.funbox.lang.utils.TaskExecutor;

/**
 * The upload callbacks hand their work to the UI thread. onSuccess is dropped when the fragment
 * has no activity, and the progress dialog is left alone in that case.
 */
class ShareUrlCallback implements GetShareVideoURLTask.GetShareVideoURLCallback {
    final ShareTargetCallback shareTarget;
    final String target;

    ShareUrlCallback(ShareTargetCallback shareTarget, String target) {
        this.shareTarget = shareTarget;
        this.target = target;
    }

    @Override
    public void onError() {
        TaskExecutor.runOnUiThread(new ShareErrorRunnable(this));
    }

    @Override
    public void onSuccess(String shareUrl, String shareImageUrl) {
        if (shareTarget.fragment.getActivity() != null) {
            TaskExecutor.runOnUiThread(new ShareSuccessRunnable(this, shareImageUrl, shareUrl));
        }
    }
}
