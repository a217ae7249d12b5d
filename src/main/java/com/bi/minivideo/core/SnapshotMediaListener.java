/*
 * Bridges VideoSnapshot callbacks to the RxJava emitter that getSnapshot creates. Progress below 1
 * is emitted as a partial SnapshotFrame. onEnd clears the ClipVideoInfo holder, emits a final
 * frame with the full count and completes. onError signals a generic error. Both terminal
 * callbacks release the processor on an executor task, and extra info goes to the transcode
 * reporter.
 */
package com.bi.minivideo.core;

import com.bi.minivideo.main.camera.localvideo.SnapshotFrame;
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo;
import com.bi.utils.HiicatReporter;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.process.VideoSnapshot;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import io.reactivex.ObservableEmitter;

import java.io.File;

class SnapshotMediaListener implements IMediaListener {

    private static final String TAG = "CameraCoreImpl";

    /**
     * Released after onEnd or onError, never before.
     */
    final VideoSnapshot mProcessor;

    final ObservableEmitter emitter;

    /**
     * The requested snapshot count; it scales progress into a frame number and is the total in
     * every emitted frame.
     */
    final int mCount;

    final String mOutputPath;

    /**
     * Cleared in onEnd but left set in onError.
     */
    final ClipVideoInfo mSnapshotHolder;

    /**
     * Taken in getSnapshot before configuration, so the logged cost covers setup as well as
     * snapshotting.
     */
    final long mStartTime;

    SnapshotMediaListener(CameraCoreImpl CameraCoreImpl,
                          ObservableEmitter emitter, int count, String outputPath,
                          VideoSnapshot  processor,
                          ClipVideoInfo snapshotHolder,
                          long startTime) {
        this.emitter = emitter;
        mCount = count;
        mOutputPath = outputPath;
        mProcessor = processor;
        mSnapshotHolder = snapshotHolder;
        mStartTime = startTime;
    }

    @Override
    public void onEnd() {
        // With the holder cleared, a later cancelSnapshot returns early and does not delete the
        // finished frames.
        mSnapshotHolder.videoSnapshot = null;
        mSnapshotHolder.currentSnapshotOutputPath = "";
        final File[] resultFiles = (new File(mOutputPath))
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        MLog.info(TAG, "getSnapshot onEnd() cost time=%s, output_path = %s size = %s"
                , System.currentTimeMillis() - mStartTime, mOutputPath, null != resultFiles ? resultFiles.length : 0);
        // The final frame reports mCount of mCount, for example 10 of 10.
        emitter.onNext(new SnapshotFrame(mCount, mCount, mOutputPath));
        emitter.onComplete();
        YYTaskExecutor.execute(() -> {
            mProcessor.release();
        });
    }

    @Override
    public void onError(int errorType, String error) {
        MLog.error(TAG, "getSnapshot onError " + error);
        // Subscribers get a generic RuntimeException; errorType and the message appear only in the
        // log.
        emitter.onError(new RuntimeException("getSnapshot error"));
        YYTaskExecutor.execute(() -> {
            mProcessor.release();
        });
    }

    @Override
    public void onProgress(float progress) {
        MLog.debug(TAG, "getSnapshot progress = " + progress);
        // only intermediate progress is emitted; completion is reported in onEnd
        if (progress < 1) {
            // Progress is truncated, so with mCount 10 a progress of 0.45 emits frame 4.
            emitter.onNext(new SnapshotFrame(mCount, (int) (progress * mCount), mOutputPath));
        }
    }

    @Override
    public void onExtraInfo(int key, String value) {
        HiicatReporter.INSTANCE.reportTranscodeResult(key, value);
    }
}
