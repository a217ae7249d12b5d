package com.duowan.bi.tool;

import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Download callbacks keep the activity's downloading flag and load view in step with the transfer.
 */
class DownloadListener implements FileUtils.FileLoadListener {
    final DownloadTask task;
    final String absolutePath;

    DownloadListener(DownloadTask task, String absolutePath) {
        this.task = task;
        this.absolutePath = absolutePath;
    }

    public void loadStart(String url) {
        // Raised only here, so the activity's guards take effect once the transfer starts.
        task.activity.downloading = true;
    }

    public void loadProgress(int percent) {
        // Progress is posted to the UI thread and skipped after destroy.
        if (!task.activity.isDestroyed()) {
            task.activity.runOnUiThread(new ProgressRunnable(this, percent));
        }
    }

    public void loadComplete(String filePath) {
        task.activity.downloading = false;
        if (!task.activity.isDestroyed()) {
            task.activity.videoLoadLayout.showLoadSuccess();
        }
    }

    /**
     * Clears the flag, posts the fail event, reports the source and destination paths, and shows
     * the retry view.
     */
    public void loadFailed(String errMsg) {
        task.activity.downloading = false;
        if (!task.activity.isDestroyed()) {
            EventBus.getDefault().post(new MaterialFailEvent(task.activity.biId));
            ReportEventCall.reportEventWithContent("getCacheFile", "error = " + errMsg + ",,,, source mMixedVideoUrl = " +
                    task.activity.mixedVideoPath + ",,, dst mixedVideoPath = " + absolutePath);
            task.activity.videoLoadLayout.showLoadError();
        }
    }
}
