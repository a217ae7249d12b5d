package com.duowan.bi.tool;

import com.duowan.bi.utils.uploader.GetShareVideoURLTask;
import com.funbox.lang.utils.TaskExecutor;

/**
 * Passes GetShareVideoURLTask results to the fragment, carrying the target chosen in the share
 * dialog.
 */
class ShareUrlCallback implements GetShareVideoURLTask.GetShareVideoURLCallback {
    final ShareTargetHandler handler;
    final String target;

    ShareUrlCallback(ShareTargetHandler shareTargetHandler, String target) {
        this.handler = shareTargetHandler;
        this.target = target;
    }

    @Override
    public void onError() {
        // Both outcomes are posted to the UI thread because they touch dialogs and views.
        TaskExecutor.runOnUiThread(new ShareFailTask(this));
    }

    @Override
    public void onSuccess(String url, String imageUrl) {
        TaskExecutor.runOnUiThread(new ShareSuccessTask(this, url, imageUrl));
    }
}
