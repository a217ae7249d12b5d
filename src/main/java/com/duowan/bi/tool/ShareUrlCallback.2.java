package com.duowan.bi.tool;

import com.duowan.bi.utils.uploader.GetShareVideoURLTask;
import com.funbox.lang.utils.TaskExecutor;

/**
 * Both outcomes are posted to the UI thread because they touch the activity's views.
 */
class ShareUrlCallback implements GetShareVideoURLTask.GetShareVideoURLCallback {
    final ShareCallback shareCallback;
    final String platform;

    ShareUrlCallback(ShareCallback on, String platform) {
        this.shareCallback = on;
        this.platform = platform;
    }

    public void onSuccess(String shareUrl, String iconUrl) {
        TaskExecutor.runOnUiThread(new ShareSuccessRunnable(this, shareUrl, iconUrl));
    }

    public void onError() {
        TaskExecutor.runOnUiThread(new ShareErrorRunnable(this));
    }
}
