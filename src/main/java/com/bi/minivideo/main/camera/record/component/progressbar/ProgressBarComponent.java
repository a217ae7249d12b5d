package com.bi.minivideo.main.camera.record.component.progressbar;

import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;

/**
 * The record progress bar ("RecordProgressBar"): the recorded time against the longest time, the
 * segment ends and the count-down stop. At the longest time the recording is finished.
 */
public class ProgressBarComponent extends RecordComponent {
    private RecordProgressView progressView;

    @Override
    public String getComponentName() {
        return "RecordProgressBar";
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        progressView = view.findViewById(R.id.record_progress_view);
        updateMaxTime();
        updateProgressPoint();
    }

    /**
     * The recorder's time (seconds, all segments).
     */
    public void updateProgress(float seconds) {
        recordModel.mCaptureDuration = (long) (seconds * 1000);
        progressView.setProgress(recordModel.mCaptureDuration);
        if (recordModel.mCaptureDuration >= recordModel.mCaptureMaxTime) {
            RecordProcessComponent process = (RecordProcessComponent) componentManager.getComponent("RecordProcessComponent");
            if (process != null) {
                process.finishRecord();
            }
        } else if (recordModel.mCountDownTime > 0 && recordModel.mCaptureDuration >= recordModel.mCountDownTime) {
            RecordProcessComponent process = (RecordProcessComponent) componentManager.getComponent("RecordProcessComponent");
            if (process != null) {
                process.stopRecord();
            }
        }
    }

    /**
     * Takes the longest time of the model again.
     */
    public void updateMaxTime() {
        setMaxDuration(recordModel.mCaptureMaxTime);
    }

    public void setMaxDuration(int maxDuration) {
        progressView.setMax(maxDuration);
    }

    /**
     * Takes the segment ends of the model again.
     */
    public void updateProgressPoint() {
        progressView.setBreakPoints(recordModel.mBreakPointTimes);
        progressView.setProgress(recordModel.mCaptureDuration);
    }

    /**
     * Back to the start: nothing recorded, no count-down stop.
     */
    public void resetProgress() {
        progressView.setProgress(0);
        progressView.setBreakPoints(recordModel.mBreakPointTimes);
        progressView.setCountDownPointVisible(false);
    }

    /**
     * Where the count-down recording stops (ms); shown.
     */
    public void setCountDownPoint(float point) {
        progressView.setCountDownPoint(point);
        progressView.setCountDownPointVisible(true);
    }

    public void setCountDownPointVisibility(int visibility) {
        progressView.setCountDownPointVisible(visibility == View.VISIBLE);
    }

    @Override
    public void onRecordStop() {
        updateProgressPoint();
    }

    @Override
    public void onDeleteSegment() {
        updateProgressPoint();
    }

    @Override
    public void onRestore() {
        updateMaxTime();
        updateProgressPoint();
    }

    @Override
    public void onResetCaptureUI() {
        resetProgress();
    }
}
