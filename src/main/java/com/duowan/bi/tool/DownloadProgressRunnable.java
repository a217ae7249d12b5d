/*
 * Pushes one download progress value into the result fragment's load layout; it touches a view, so
 * it has to run on the UI thread.
 */
package com.duowan.bi.tool;

class DownloadProgressRunnable implements Runnable {
    final DownloadListener listener;
    final int progress;

    DownloadProgressRunnable(DownloadListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        listener.videoTask.fragment.loadLayout.setProgress(progress);
    }
}
