package com.duowan.bi.tool;

import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.FileUtils;
import com.funbox.lang.utils.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the FileUtils download callbacks for one task; dstPath is only used in the failure
 * report.
 */
class DownloadListener implements FileUtils.FileLoadListener {
    final VideoDownloadTask task;
    final String dstPath;

    DownloadListener(VideoDownloadTask task, String dstPath) {
        this.task = task;
        this.dstPath = dstPath;
    }

    @Override
    public void loadStart(String s) {
        // The fragment's downloading guard is turned on here, not in downloadVideo. Tag 1 means
        // publish after download, tag 2 means open the wallpaper app.
        task.fragment.downloading = true;
        if (task.view != null) {
            Object obj = task.view.getTag();
            if (obj instanceof Integer) {
                int tag = (int) obj;
                if (tag == 1) {
                    task.fragment.showLoadingText("已保存到手机\n正在发布到动态...");
                } else if (tag == 2) {
                    task.fragment.showLoadingText("正在启动\n视频桌面...");
                }
            }
        }
    }

    @Override
    public void loadProgress(final int i) {
        // Progress is pushed to the UI thread only while the page is valid.
        if (!task.fragment.isPageInvalid()) {
            TaskExecutor.runOnUiThread(new DownloadProgressRunnable(this, i));
        }
    }

    @Override
    public void loadFailed(String s) {
        // The flag is cleared first so a retry is possible. The fail event and log below are sent
        // even after the page is gone.
        task.fragment.downloading = false;
        if (!task.fragment.isPageInvalid()) {
            task.fragment.loadLayout.showLoadFailed();
            EventBus.getDefault().post(new MaterialFailEvent(task.fragment.materialId));
            ReportEventCall.reportEventWithContent("getCacheFile", "error = " + s + ",,,,"
                    + " source mMixedVideoUrl = " + task.fragment.videoUrl + ",,, dst mixedVideoPath = " + dstPath);
        }
        EventBus.getDefault().post(new MaterialFailEvent(task.fragment.materialId));
        ReportEventCall.reportLog(new LogInfo("视频素材保存", task.fragment.materialName, "下载视频失败,download()," + "error=" + s));
    }

    @Override
    public void loadComplete(String s) {
        task.fragment.downloading = false;
        if (!task.fragment.isPageInvalid()) {
            task.fragment.loadLayout.showLoadSuccess();
        }
    }
}
