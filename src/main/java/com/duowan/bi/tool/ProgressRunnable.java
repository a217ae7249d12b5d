/*
 * Shows a download percentage on the activity's load view on the UI thread; it needs a listener
 * built with a DownloadTask.
 */
package com.duowan.bi.tool;

class ProgressRunnable implements Runnable {
    final DownloadListener listener;
    final int progress;

    ProgressRunnable(DownloadListener on, int percent) {
        this.listener = on;
        this.progress = percent;
    }

    public void run() {
        listener.task.activity.videoLoadLayout.setProgress(progress);
    }
}
