package com.duowan.bi.tool;

/**
 * Both URLs must be set before shareToTarget, which reads them; an empty shareUrl makes it return
 * without sharing.
 */
class ShareSuccessRunnable implements Runnable {
    final ShareUrlCallback urlCallback;
    final String imageUrl;
    final String shareUrl;

    ShareSuccessRunnable(ShareUrlCallback urlCallback, String imageUrl, String shareUrl) {
        this.urlCallback = urlCallback;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
    }

    @Override
    public void run() {
        urlCallback.shareTarget.fragment.hideProgressDialog();
        urlCallback.shareTarget.fragment.shareImageUrl = imageUrl;
        urlCallback.shareTarget.fragment.shareUrl = shareUrl;
        urlCallback.shareTarget.fragment.shareToTarget(urlCallback.target);
    }
}
