package com.bi.minivideo.main.camera.record.component.recordprocess;

import android.view.View;
import android.view.ViewGroup;

import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.countdown.ShortVideoCountdown;
import com.bi.minivideo.main.camera.record.event.MergeProgressEvent;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import tv.athena.annotation.MessageBinding;

/**
 * The recording itself: starts and pauses segments (each into <path>/<name>_<n>.mp4), keeps
 * their end times, deletes the last one, and once done joins them into <path>/<name>.mp4 and
 * opens the edit page. The page hears of each step through its OnBaseRecordViewCallBack.
 */
public class RecordProcessComponent extends RecordComponent {
    private static final String TAG = "RecordProcessComponent";
    private static final String TAG_COUNT_DOWN = "record_count_down";

    /**
     * What the record page does for the recording.
     */
    public interface OnBaseRecordViewCallBack {
        void preStartRecord();

        void preStopRecord();

        /**
         * The recording is done and about to be joined.
         */
        void recordFinish();

        void onDeleteSegment();

        void updateDraft();

        void updateRecordStatus(int status);

        /**
         * Leave the record page.
         */
        void backToHome();
    }

    private OnBaseRecordViewCallBack callBack;
    private View deleteSegmentBtn;
    /**
     * Set while the recording is stopped on the way to the edit page.
     */
    private boolean finishAfterStop;
    private boolean merging;

    @Override
    public String getComponentName() {
        return "RecordProcessComponent";
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        recordModel.rootView = view.findViewById(R.id.record_container_lay);
        recordModel.mPreviewGLSurfaceView = view.findViewById(R.id.record_preview_surface);
        recordModel.mSurfaceBgView = view.findViewById(R.id.record_surface_bg);
        recordModel.mCloseRecordBtn = view.findViewById(R.id.record_close_btn);
        recordModel.mRecordSettingArea = view.findViewById(R.id.record_setting_area);
        recordModel.mRecordMusicArea = view.findViewById(R.id.record_music_area);
        recordModel.mRecordExpressionArea = view.findViewById(R.id.record_expression_area);
        recordModel.mRecordCaptureArea = view.findViewById(R.id.record_capture_area);
        recordModel.mRecordProgressbarArea = view.findViewById(R.id.record_progressbar_area);
        deleteSegmentBtn = view.findViewById(R.id.record_delete_segment_btn);
    }

    /**
     * Sets up the delete button and the capture state before the first segment.
     */
    public void init() {
        recordPresenter.setCaptureState(6);
        deleteSegmentBtn.setOnClickListener(v -> confirmDeleteSegment());
        updateDeleteButton();
    }

    public void setCallBack(OnBaseRecordViewCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isRecording() {
        return recordPresenter.getRecordState();
    }

    /**
     * Starts a new segment, or finishes when the longest time is reached.
     */
    public void startRecord() {
        if (merging || isRecording()) {
            return;
        }
        if (!recordModel.captureBtnEnable) {
            if (recordModel.captureBtnEnableHint != null) {
                ToastUtil.show(recordModel.captureBtnEnableHint);
            }
            return;
        }
        if (recordModel.mCaptureDuration >= recordModel.mCaptureMaxTime) {
            finishRecord();
            return;
        }
        if (recordModel.mCaptureReadyMode > 0) {
            // The count-down chosen in the settings menu runs first; the segment starts at its end.
            startRecordUi();
            setVisible(recordModel.mRecordCaptureArea, false);
            ShortVideoCountdown countdown = ShortVideoCountdown.newInstance(recordModel.mCaptureReadyMode)
                    .setCountDownListener(new ShortVideoCountdown.CountDownListener() {
                        @Override
                        public void onCountDown() {
                            activity.getSupportFragmentManager().beginTransaction().remove(countdown()).commitAllowingStateLoss();
                            setVisible(recordModel.mRecordCaptureArea, true);
                            beginSegment();
                        }

                        @Override
                        public void onRestoreUI() {
                            showRecordViews();
                        }
                    });
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, countdown, TAG_COUNT_DOWN).commitAllowingStateLoss();
            return;
        }
        beginSegment();
    }

    private androidx.fragment.app.Fragment countdown() {
        return activity.getSupportFragmentManager().findFragmentByTag(TAG_COUNT_DOWN);
    }

    private void beginSegment() {
        if (merging || isRecording()) {
            return;
        }
        callBack.preStartRecord();
        recordModel.mTempCaptureDuration = recordModel.mCaptureDuration;
        recordPresenter.setRecordOutputFile(segmentPath(recordModel.mBreakPoints + 1));
        if (recordModel.mBreakPoints == 0) {
            // the first frame is the draft's cover (taken from the draft's cover folder)
            recordPresenter.takePreviewSnapshot(new DraftManager().getCoverDir(CameraModel.getInstance().getDraftId()) + "/cover.jpg");
        }
        recordPresenter.startRecord();
    }

    /**
     * Stops the segment being recorded, if any.
     */
    public void stopRecord() {
        if (isRecording()) {
            callBack.preStopRecord();
            recordPresenter.pauseRecord();
        }
    }

    /**
     * Pauses the recording for a dialog over the page.
     */
    public void pauseProcess() {
        stopRecord();
    }

    /**
     * Stops recording and, once the segment is kept, joins the segments and opens the edit page.
     */
    public void finishRecord() {
        if (merging) {
            return;
        }
        if (isRecording()) {
            finishAfterStop = true;
            stopRecord();
            return;
        }
        if (recordModel.mBreakPoints <= 0) {
            return;
        }
        merging = true;
        callBack.recordFinish();
        ArrayList<String> segments = new ArrayList<>();
        for (int i = 1; i <= recordModel.mBreakPoints; i++) {
            String path = segmentPath(i);
            if (new File(path).exists()) {
                segments.add(path);
            }
        }
        CameraModel.getInstance().concatVideo(activity, segments, mergedPath(), null, true);
    }

    private String segmentPath(int index) {
        return String.format(Locale.getDefault(), "%s/%s_%d.mp4", recordModel.mSaveVideoPath, recordModel.mSaveVideoFileName, index);
    }

    private String mergedPath() {
        return recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName + ".mp4";
    }

    @MessageBinding
    public void onMergeProgress(MergeProgressEvent event) {
        if (!merging || !event.notifyResult || !event.isEnd) {
            return;
        }
        merging = false;
        if (event.isFailed()) {
            MLog.error(TAG, "join failed: " + event.error);
            ToastUtil.show(activity.getString(R.string.record_merge_failed));
            return;
        }
        callBack.updateDraft();
        ActivityLauncher.startEditWithHashTag(activity, 0, recordModel.materialHashTag);
    }

    /**
     * The recorder started: only what is needed while recording stays on screen.
     */
    public void startRecordUi() {
        setVisible(recordModel.mCloseRecordBtn, false);
        setVisible(recordModel.mRecordSettingArea, false);
        setVisible(recordModel.mRecordMusicArea, false);
        setVisible(recordModel.mRecordExpressionArea, false);
        setVisible(deleteSegmentBtn, false);
    }

    /**
     * Everything of the page back on screen.
     */
    public void showRecordViews() {
        setVisible(recordModel.mCloseRecordBtn, true);
        setVisible(recordModel.mRecordSettingArea, true);
        setVisible(recordModel.mRecordMusicArea, recordModel.mBreakPoints <= 0);
        setVisible(recordModel.mRecordExpressionArea, true);
        setVisible(recordModel.mRecordCaptureArea, true);
        setVisible(recordModel.mRecordProgressbarArea, true);
        updateDeleteButton();
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateDeleteButton() {
        setVisible(deleteSegmentBtn, recordModel.mBreakPoints > 0 && !isRecording());
    }

    /**
     * A segment was kept: note its end time.
     */
    @Override
    public void onRecordStop() {
        super.onRecordStop();
        if (recordModel.mBreakPointTimes.isEmpty()) {
            recordModel.mBreakPointTimes.push(0);
            recordModel.mAudioBreakPointTimes.push(0);
        }
        recordModel.mBreakPoints++;
        recordModel.mBreakPointTimes.push((int) recordModel.mCaptureDuration);
        recordModel.mAudioBreakPointTimes.push((int) recordModel.mCaptureDuration);
        recordModel.mLastTime = recordModel.mCaptureDuration;
        recordModel.mAudioLastTime = recordModel.mCaptureDuration;
        RecordStatistic.collectRecordState(recordModel, recordPresenter);
        callBack.updateDraft();
        showRecordViews();
        if (finishAfterStop) {
            finishAfterStop = false;
            finishRecord();
        }
    }

    /**
     * A draft was opened: its segments can be deleted.
     */
    @Override
    public void onRestore() {
        updateDeleteButton();
    }

    private void confirmDeleteSegment() {
        if (isRecording() || recordModel.mBreakPoints <= 0) {
            return;
        }
        new ConfirmDialog.Builder()
                .title(activity.getString(R.string.video_editor_delete_last_video))
                .confirmListener(new ConfirmDialog.Builder.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteLastSegment();
                    }
                })
                .build()
                .show(activity);
    }

    /**
     * Removes the last segment and its file; with none left the page is as at the start.
     */
    public void deleteLastSegment() {
        if (recordModel.mBreakPoints <= 0) {
            return;
        }
        new File(segmentPath(recordModel.mBreakPoints)).delete();
        recordModel.mBreakPoints--;
        if (!recordModel.mBreakPointTimes.isEmpty()) {
            recordModel.mBreakPointTimes.pop();
        }
        if (!recordModel.mAudioBreakPointTimes.isEmpty()) {
            recordModel.mAudioBreakPointTimes.pop();
        }
        recordModel.mCaptureDuration = recordModel.mBreakPointTimes.isEmpty() ? 0 : recordModel.mBreakPointTimes.peek();
        recordModel.mLastTime = recordModel.mCaptureDuration;
        recordModel.mAudioLastTime = recordModel.mCaptureDuration;
        RecordStatistic.flushRecordInfo();
        callBack.onDeleteSegment();
        if (recordModel.mBreakPoints == 0) {
            recordModel.mBreakPointTimes.clear();
            recordModel.mAudioBreakPointTimes.clear();
            recordPresenter.setCaptureState(6);
            componentManager.onResetCaptureUI();
        }
        callBack.updateDraft();
        showRecordViews();
    }

    /**
     * Back (or the close button): with recorded segments the user confirms that they are
     * thrown away; otherwise the page closes.
     */
    public void handleBack(boolean isFromDraft) {
        if (isRecording()) {
            stopRecord();
            return;
        }
        if (recordModel.mBreakPoints <= 0 || isFromDraft) {
            callBack.backToHome();
            return;
        }
        new ConfirmDialog.Builder()
                .title(activity.getString(R.string.record_discard_confirm))
                .confirmListener(new ConfirmDialog.Builder.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        callBack.backToHome();
                    }
                })
                .build()
                .show(activity);
    }

    /**
     * The signed-in user changed; nothing of the recording depends on it yet.
     */
    public void refreshLoginState() {
        MLog.info(TAG, "login state changed");
    }

    /**
     * A game's guide was closed: the page is shown again.
     */
    public void onGuideHidden() {
        showRecordViews();
    }

    /**
     * The shadow picture of the last segment is saved with the draft.
     */
    public void onShadowPictureSaved() {
        activity.getHandler().post(() -> {
            if (callBack != null) {
                callBack.updateDraft();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callBack = null;
    }
}
