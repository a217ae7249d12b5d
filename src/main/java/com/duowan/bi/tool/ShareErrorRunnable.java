package com.duowan.bi.tool;

import com.duowan.bi.view.ToastUtil;

class ShareErrorRunnable implements Runnable {
    final ShareUrlCallback urlCallback;

    ShareErrorRunnable(ShareUrlCallback on) {
        this.urlCallback = on;
    }

    /**
     * Clears the sharing indicator; shareUrl is left unchanged.
     */
    public void run() {
        urlCallback.shareCallback.activity.dismissLoading();
        ToastUtil.showError("分享失败");
    }
}
