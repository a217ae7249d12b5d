/*
 * Runs on the UI thread after an upload returns a share URL and picture, and finishes the share
 * that was waiting for them, on the activity or on the fragment.
 */
package com.duowan.bi.tool;

/**
 * The URL and picture are stored first because the share reads these fields and returns early on
 * an empty URL.
 */
class ShareSuccessRunnable implements Runnable {
    final ShareUrlCallback urlCallback;
    final String url;
    final String imageUrl;

    ShareSuccessRunnable(ShareUrlCallback urlCallback, String url, String imageUrl) {
        this.urlCallback = urlCallback;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        // A non-null shareCallback selects the activity; otherwise the fragment reached through
        // shareTarget is used, closing its progress dialog and sharing to the same target.
        if (urlCallback.shareCallback != null) {
            urlCallback.shareCallback.activity.dismissLoading();
            urlCallback.shareCallback.activity.shareUrl = url;
            urlCallback.shareCallback.activity.shareIconUrl = imageUrl;
            urlCallback.shareCallback.activity.shareToPlatform(urlCallback.target);
        } else {
            urlCallback.shareTarget.fragment.hideProgressDialog();
            urlCallback.shareTarget.fragment.shareImageUrl = imageUrl;
            urlCallback.shareTarget.fragment.shareUrl = url;
            urlCallback.shareTarget.fragment.shareToTarget(urlCallback.target);
        }
    }
}
