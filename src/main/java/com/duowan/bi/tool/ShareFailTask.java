/*
 * Failure step for the dubbing-result link share: on the UI thread it hides the fragment's
 * progress dialog and shows a share-failed toast.
 */
package com.duowan.bi.tool;

import com.duowan.bi.view.ToastUtil;

class ShareFailTask implements Runnable {
    final ShareUrlCallback callback;

    ShareFailTask(ShareUrlCallback shareUrlCallback) {
        this.callback = shareUrlCallback;
    }

    @Override
    public void run() {
        this.callback.handler.fragment.hideProgressDialog();
        ToastUtil.showError("分享失败");
    }
}
