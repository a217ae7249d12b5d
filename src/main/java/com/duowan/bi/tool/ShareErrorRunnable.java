package com.duowan.bi.tool;

import com.duowan.bi.view.ToastUtil;

/**
 * Closes the loading shown before the upload and reports the failure; shareUrl is left unchanged.
 */
class ShareErrorRunnable implements Runnable {
    final ShareUrlCallback urlCallback;

    ShareErrorRunnable(ShareUrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    @Override
    public void run() {
        if (urlCallback.shareCallback != null) {
            urlCallback.shareCallback.activity.dismissLoading();
        } else {
            urlCallback.shareTarget.fragment.hideProgressDialog();
        }
        ToastUtil.showError("分享失败");
    }
}
