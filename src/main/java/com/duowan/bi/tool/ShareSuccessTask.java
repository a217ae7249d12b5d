/*
 * Success step for the dubbing-result link share, which ShareUrlCallback runs on the UI thread. It
 * stores the fetched page and image URLs on the fragment and shares through shareToTarget with the
 * target picked in the dialog. It then reports a share event for the zone and moments targets.
 */
package com.duowan.bi.tool;

import com.duowan.bi.utils.StatisticsUtil2;

class ShareSuccessTask implements Runnable {
    final ShareUrlCallback callback;
    final String url;
    final String imageUrl;

    ShareSuccessTask(ShareUrlCallback shareUrlCallback, String url, String imageUrl) {
        this.callback = shareUrlCallback;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        // If the fragment has no activity, nothing happens, and the progress dialog is not hidden
        // either.
        if (this.callback.handler.fragment.getActivity() != null) {
            this.callback.handler.fragment.hideProgressDialog();
            // These must be set before shareToTarget, which does nothing while shareUrl is empty.
            this.callback.handler.fragment.shareUrl = this.url;
            this.callback.handler.fragment.shareImageUrl = this.imageUrl;
            this.callback.handler.fragment.shareToTarget(this.callback.target);
            if ("link_qzone_share".equals(this.callback.target)) {
                StatisticsUtil2.reportEvent(this.callback.handler.fragment.getActivity(), "ZBShareDubbingEvent", "QQ空间");
            } else if ("link_moment_share".equals(this.callback.target)) {
                StatisticsUtil2.reportEvent(this.callback.handler.fragment.getActivity(), "ZBShareDubbingEvent", "朋友圈");
            }
        }
    }
}
