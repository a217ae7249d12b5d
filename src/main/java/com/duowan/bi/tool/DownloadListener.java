package com.duowan.bi.tool;

import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.FileUtils;
import com.funbox.lang.utils.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

/**
 * Download callbacks of a result video, for one of two hosts: a DownloadTask of the result
 * activity, or a VideoDownloadTask of the result fragment. They keep the host's downloading flag
 * and load view in step with the transfer (the download runs on a worker thread, so each view change is posted to
 * the UI thread); dstPath is only used in the failure report.
 */
class DownloadListener implements FileUtils.FileLoadListener {
    final DownloadTask task;
    final VideoDownloadTask videoTask;
    final String dstPath;

    DownloadListener(DownloadTask task, String dstPath) {
        this.task = task;
        this.videoTask = null;
        this.dstPath = dstPath;
    }

    DownloadListener(VideoDownloadTask task, String dstPath) {
        this.task = null;
        this.videoTask = task;
        this.dstPath = dstPath;
    }

    @Override
    public void loadStart(String url) {
        if (task != null) {
            // Raised only here, so the activity's guards take effect once the transfer starts.
            task.activity.downloading = true;
            return;
        }
        // The fragment's downloading guard is turned on here, not in downloadVideo. Tag 1 means
        // publish after download, tag 2 means open the wallpaper app.
        videoTask.fragment.downloading = true;
        if (videoTask.view != null) {
            Object obj = videoTask.view.getTag();
            if (obj instanceof Integer) {
                int tag = (int) obj;
                if (tag == 1) {
                    TaskExecutor.runOnUiThread(() -> videoTask.fragment.showProgressDialog("已保存到手机\n正在发布到动态..."));
                } else if (tag == 2) {
                    TaskExecutor.runOnUiThread(() -> videoTask.fragment.showProgressDialog("正在启动\n视频桌面..."));
                }
            }
        }
    }

    @Override
    public void loadProgress(int percent) {
        // Progress is posted to the UI thread and skipped once the page is gone.
        if (task != null) {
            if (!task.activity.isDestroyed()) {
                task.activity.runOnUiThread(new ProgressRunnable(this, percent));
            }
        } else if (!videoTask.fragment.isPageInvalid()) {
            TaskExecutor.runOnUiThread(new DownloadProgressRunnable(this, percent));
        }
    }

    @Override
    public void loadComplete(String filePath) {
        if (task != null) {
            task.activity.downloading = false;
            if (!task.activity.isDestroyed()) {
                task.activity.runOnUiThread(task.activity.videoLoadLayout::showLoadSuccess);
            }
        } else {
            videoTask.fragment.downloading = false;
            if (!videoTask.fragment.isPageInvalid()) {
                TaskExecutor.runOnUiThread(videoTask.fragment.loadLayout::showLoadSuccess);
            }
        }
    }

    /**
     * Clears the flag (so a retry is possible), posts the fail event, reports the source and
     * destination paths, and shows the retry view. For the fragment, the fail event and a log are
     * sent even after the page is gone.
     */
    @Override
    public void loadFailed(String errMsg) {
        if (task != null) {
            task.activity.downloading = false;
            if (!task.activity.isDestroyed()) {
                EventBus.getDefault().post(new MaterialFailEvent(task.activity.biId));
                ReportEventCall.reportEventWithContent("getCacheFile", "error = " + errMsg + ",,,, source mMixedVideoUrl = " +
                        task.activity.mixedVideoPath + ",,, dst mixedVideoPath = " + dstPath);
                task.activity.runOnUiThread(task.activity.videoLoadLayout::showLoadFailed);
            }
            return;
        }
        videoTask.fragment.downloading = false;
        if (!videoTask.fragment.isPageInvalid()) {
            TaskExecutor.runOnUiThread(videoTask.fragment.loadLayout::showLoadFailed);
            ReportEventCall.reportEventWithContent("getCacheFile", "error = " + errMsg + ",,,,"
                    + " source mMixedVideoUrl = " + videoTask.fragment.videoUrl + ",,, dst mixedVideoPath = " + dstPath);
        }
        EventBus.getDefault().post(new MaterialFailEvent(videoTask.fragment.materialId));
        ReportEventCall.reportLog(new LogInfo("视频素材保存", videoTask.fragment.materialName, "下载视频失败,download()," + "error=" + errMsg));
    }
}
