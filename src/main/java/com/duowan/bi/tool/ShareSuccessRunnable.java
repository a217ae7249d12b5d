package com.duowan.bi.tool;

class ShareSuccessRunnable implements Runnable {
    final ShareUrlCallback urlCallback;
    final String url;
    final String imageUrl;

    ShareSuccessRunnable(ShareUrlCallback on, String url, String imgUrl) {
        this.urlCallback = on;
        this.url = url;
        this.imageUrl = imgUrl;
    }

    /**
     * The URL and icon are stored first because shareToPlatform reads these fields and returns
     * early on an empty URL.
     */
    public void run() {
        urlCallback.shareCallback.activity.dismissLoading();
        urlCallback.shareCallback.activity.shareUrl = url;
        urlCallback.shareCallback.activity.shareIconUrl = imageUrl;
        urlCallback.shareCallback.activity.shareToPlatform(urlCallback.platform);
    }
}
