package com.duowan.bi.tool;

import com.duowan.bi.utils.uploader.GetShareVideoURLTask;
import com.funbox.lang.utils.TaskExecutor;

/**
 * Passes GetShareVideoURLTask results on, carrying the target chosen in the share dialog, for one
 * of three hosts: the dubbing result (ShareTargetHandler), the old result activity (ShareCallback)
 * or the video result (ShareTargetCallback). Both outcomes are posted to the UI thread because
 * they touch dialogs and views.
 */
class ShareUrlCallback implements GetShareVideoURLTask.GetShareVideoURLCallback {
    final ShareTargetHandler handler;
    final ShareCallback shareCallback;
    final ShareTargetCallback shareTarget;
    final String target;

    ShareUrlCallback(ShareTargetHandler shareTargetHandler, String target) {
        this.handler = shareTargetHandler;
        this.shareCallback = null;
        this.shareTarget = null;
        this.target = target;
    }

    ShareUrlCallback(ShareCallback shareCallback, String platform) {
        this.handler = null;
        this.shareCallback = shareCallback;
        this.shareTarget = null;
        this.target = platform;
    }

    ShareUrlCallback(ShareTargetCallback shareTarget, String target) {
        this.handler = null;
        this.shareCallback = null;
        this.shareTarget = shareTarget;
        this.target = target;
    }

    @Override
    public void onError() {
        if (handler != null) {
            TaskExecutor.runOnUiThread(new ShareFailTask(this));
        } else {
            TaskExecutor.runOnUiThread(new ShareErrorRunnable(this));
        }
    }

    /**
     * For the video result, success is dropped when the fragment has no activity, and the progress
     * dialog is left alone in that case.
     */
    @Override
    public void onSuccess(String url, String imageUrl) {
        if (handler != null) {
            TaskExecutor.runOnUiThread(new ShareSuccessTask(this, url, imageUrl));
        } else if (shareCallback != null) {
            TaskExecutor.runOnUiThread(new ShareSuccessRunnable(this, url, imageUrl));
        } else if (shareTarget.fragment.getActivity() != null) {
            TaskExecutor.runOnUiThread(new ShareSuccessRunnable(this, url, imageUrl));
        }
    }
}
