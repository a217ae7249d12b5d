/*
 * Listens to a clip job on behalf of a VideoLocalPresenter. On end it clears the presenter's
 * pending task and, if the progress popup is still up, starts a second transcode from the clipped
 * URL to the presenter's output path at the stored speed. Errors only clear the task, and progress
 * drives the first half of the presenter's bar.
 */
package com.bi.minivideo.main.camera.localvideo.presenter;

import android.widget.ProgressBar;

import com.bi.minivideo.data.core.ICameraCore;
import com.bi.utils.HiicatReporter;
import com.ycloud.api.process.IMediaListener;
import com.yy.mobile.util.log.MLog;

class VideoClipMediaListener implements IMediaListener {
    /**
     * speed and presenter are set by the caller. presenter must be non-null for every callback
     * except onExtraInfo.
     */
    float speed;
    VideoLocalPresenter presenter;
    @Override
    public void onEnd() {
        MLog.info("VideoLocalPresenter","videoClipAndTransCode onEnd");
        presenter.pendingTask = null;
        // Once the popup has been dismissed, the second transcode is skipped.
        if (!presenter.isPopupShowing()) return;
        presenter.transcodeStartTime = System.currentTimeMillis();
        tv.athena.core.axis.Axis.INSTANCE.getService(ICameraCore.class).transcodeVideo(presenter.videoInfo.mClipVideoUrl, presenter.outputPath, 0,0,0,0 ,0.0 ,0.0,speed);
    }

    @Override
    public void onError(int i, String s) {
        MLog.error("VideoLocalPresenter","videoClipAndTransCode onError i = %s, s = %s", i, s);
        presenter.pendingTask = null;
    }

    @Override
    public void onExtraInfo(int code, String msg) {
        HiicatReporter.INSTANCE.reportTranscodeResult(code, msg);
    }

    @Override
    public void onProgress(float progress) {
        MLog.info("VideoLocalPresenter","videoClipAndTransCode onProgress %s", progress);
        ProgressBar progressBar = presenter.progressBar;
        if (progressBar != null) {
            // This job fills only half the bar: 0.6 gives (int)60 / 2 = 30.
            progressBar.setProgress((int)(progress * 100) / 2);
        }
    }
}
