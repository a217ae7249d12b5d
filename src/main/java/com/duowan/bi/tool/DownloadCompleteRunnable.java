/*
 * Runs on the UI thread after a DownloadTask succeeds. It closes the loading, plays the downloaded
 * file with the preview as its cover, hides the load view when the task carries one, and saves to
 * the gallery when the task asked for it.
 */
package com.duowan.bi.tool;

import com.duowan.bi.entity.DownloadResult;

class DownloadCompleteRunnable implements Runnable {
    final DownloadTask task;
    final DownloadResult result;

    DownloadCompleteRunnable(DownloadTask on, DownloadResult res) {
        this.task = on;
        this.result = res;
    }

    public void run() {
        task.activity.dismissLoading();
        task.activity.playVideo(task.activity.videoPlayer, result.file.getAbsolutePath(), task.activity.previewPath, "");
        if (task.view != null) {
            task.activity.hideLoading();
        }
        if (task.save) {
            task.activity.saveToGallery();
        }
    }
}
