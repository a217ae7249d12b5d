/*
 * Runs one export on the calling thread and blocks until it ends. It checks that the draft's
 * source recording exists, then builds a VideoFilter for music or track volume and for the magic
 * sound. It hands that filter and the edit filter to a VideoProcessor, then waits on a latch until
 * the processor's listener reports an end or an error. Progress goes to the inherited
 * resultReceiver as a percentage. The outcome goes first to onCancel, onSuccess or onError, and
 * then as a status code. The inherited cancelled flag outranks a successful end.
 */
package com.bi.minivideo.expose.export;

import android.os.Bundle;
import android.text.TextUtils;

import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.expose.ExposeResultReceiver;
import com.bi.minivideo.expose.ExposeTask;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoProcessor;
import com.ycloud.mediaprocess.VideoFilter;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Exports a draft into one video: its recording with the edit filters, the music and the magic
 * sound, into the draft's video folder. The result (expose.dst) is saved before status 20 (done)
 * is sent; a failure sends 19.
 */
public class VideoExportTask extends ExposeTask {
    private static final String TAG = "VideoExportTask";
    public static final int STATUS_FAILED = 19;
    public static final int STATUS_DONE = 20;

    public VideoExportTask(LocalVideo video) {
        super(video);
    }

    @Override
    public void run() {
        ExposePrivate expose = video.expose.getTarget();
        // A null expose, an empty src or a src file that is not on disk fails at once, before any
        // output path or processor is created.
        if (expose == null || TextUtils.isEmpty(expose.src) || !new File(expose.src).exists()) {
            MLog.error(TAG, "nothing to export for " + video.id);
            onError();
            sendStatus(STATUS_FAILED);
            return;
        }
        // The millisecond timestamp gives each export of a draft its own file name. getVideoDir
        // creates the folder if it does not exist yet.
        final String dst = new DraftManager().getVideoDir(video.id) + File.separator + "export_" + System.currentTimeMillis() + ".mp4";
        VideoFilter filter = new VideoFilter(BasicConfig.getInstance().getAppContext());
        // With music, videoRate and musicRate set how the track and the music are mixed. Without
        // music, only the track's volume is set.
        if (!TextUtils.isEmpty(expose.music)) {
            filter.setBackgroundMusic(expose.music, expose.videoRate, expose.musicRate, expose.musicStartTime);
        } else {
            filter.setVideoVolume(expose.videoRate);
        }
        if (!TextUtils.isEmpty(expose.magicSound)) {
            filter.setMagicAudioPath(expose.magicSound);
        }
        VideoProcessor processor = new VideoProcessor(BasicConfig.getInstance().getAppContext(), expose.src, dst, filter);
        if (!TextUtils.isEmpty(expose.filter)) {
            processor.setFilterConfig(expose.filter);
        }
        // The processor reports through callbacks. The one-count latch lets run() wait for the end
        // or the error, and the one-element array carries the result out of the anonymous
        // listener, which can only capture effectively final locals.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] succeeded = new boolean[1];
        processor.setMediaListener(new IMediaListener() {
            @Override
            public void onProgress(float progress) {
                Bundle data = new Bundle();
                // The progress is taken as a fraction, and the cast truncates it: 0.375 is sent as
                // 37.
                data.putInt(ExposeResultReceiver.VALUE_PROGRESS, (int) (progress * 100));
                resultReceiver.send(ExposeResultReceiver.RESULT_PROGRESS, data);
            }

            @Override
            public void onEnd() {
                succeeded[0] = true;
                done.countDown();
            }

            @Override
            public void onError(int errorType, String error) {
                MLog.error(TAG, "export failed: " + error + "(" + errorType + ")");
                // succeeded stays false here, so run() takes the failure branch unless the task
                // was cancelled.
                done.countDown();
            }

            @Override
            public void onExtraInfo(int extraInfoType, String info) {
            }
        });
        processor.process();
        try {
            done.await();
        } catch (InterruptedException e) {
            processor.cancel();
            Thread.currentThread().interrupt();
        }
        // This runs on every path after the wait, whether the processor ended, failed or was
        // interrupted.
        processor.release();
        // Cancellation is checked first, so a cancelled task reports status 19 even when the
        // processor ended.
        if (cancelled) {
            onCancel();
            sendStatus(STATUS_FAILED);
        } else if (succeeded[0]) {
            // dst is set before onSuccess, so the expose already holds the result path when
            // success is reported.
            expose.dst = dst;
            onSuccess(new Bundle());
            sendStatus(STATUS_DONE);
        } else {
            onError();
            sendStatus(STATUS_FAILED);
        }
    }

    private void sendStatus(int status) {
        Bundle data = new Bundle();
        data.putInt(ExposeResultReceiver.VALUE_STATUS, status);
        resultReceiver.send(ExposeResultReceiver.RESULT_STATUS, data);
    }
}
