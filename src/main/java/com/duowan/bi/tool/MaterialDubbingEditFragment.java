/*
 * Runs the dubbing screen for one material item: it downloads the material's video, extracts a
 * track from it, and records the user's voice while that track plays. Without the downloaded demo
 * file, the form is shown and its check leads to `downloadMaterial`, after a confirm dialog when
 * on mobile data. Once the demo file exists, `prepareRecording` and `prepareMaterial` write the
 * extracted track to `mergedPath`. Holding the record button then records to `rawAudioPath` while
 * that track plays. The recorder's stop notification in `recordErrorListener` either opens
 * `MaterialDubbingActivity` with the raw audio and demo path, or shows why the take was dropped.
 */
package com.duowan.bi.tool;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.common.video.BiSimpleVideoPlayer;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.SubmitTextEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.proto.DraftSaver;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.tool.callback.ICanPullDownToRefresh;
import com.duowan.bi.tool.view.MaterialFormLayout;
import com.duowan.bi.utils.DubbingDownloadUtils;
import com.duowan.bi.utils.DubbingProcessor;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.MaterialCachePathUtils;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.DownloadProgressDialog;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.LoadingDialog4;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.LogUtil;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.VideoPlayerManager;
import com.ycloud.api.process.IMediaListener;
import com.ycloud.api.videorecord.MediaRecordErrorListener;
import com.ycloud.mediarecord.AudioRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the edit-focus callback for the hosting activity and reports to pull-to-refresh
 * whether a gesture may start, so it can block refresh while a take is in progress.
 */
public class MaterialDubbingEditFragment extends MaterialEditBaseFragment implements MaterialEditActivity.IFormEditFocusClear, ICanPullDownToRefresh {
    /**
     * Stores the item and the flag under the two keys that `initData` reads back; the flag is only
     * passed on to the dubbing screen.
     */
    public static MaterialDubbingEditFragment newInstance(MaterialItem material, int from_flag) {
        Bundle args = new Bundle();
        args.putSerializable("arg_material_item", material);
        args.putInt("from_flag", from_flag);
        MaterialDubbingEditFragment fragment = new MaterialDubbingEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_dubbing_edit_fragment;
    }

    private MaterialFormLayout formLayout;
    private BiSimpleVideoPlayer videoPlayer;

    private MaterialItem materialItem;
    /**
     * Size parsed from the resource size field, shown in the submit label and passed to the
     * downloader; stays 0 when parsing fails.
     */
    private float materialSizeMb = 0;
    private int fromFlag = 0;
    /**
     * Set only by `checkDemoFile`, and only to a non-empty file named demo.mp4 inside
     * `materialDir`.
     */
    private File demoFile;

    /**
     * Created on the first take and reused by later ones; `onDestroy` stops it if it was ever
     * created.
     */
    private AudioRecorder audioRecorder;
    /**
     * Null until `setupMaterialPaths` runs, which needs storage permission; `startRecording` does
     * nothing while it is null.
     */
    private String rawAudioPath = null;

    /**
     * Only used here for the track extraction in `prepareMaterial`.
     */
    private DubbingProcessor durationUtils;
    /**
     * Absolute path of the demo file; both the extraction source and the media path handed to the
     * dubbing screen.
     */
    private String mediaPath = null;
    private File materialDir;
    /**
     * Output of the extraction and the URL played while a take is recorded; the preview URL is
     * played again when the take stops.
     */
    private String mergedPath = null;
    private String previewVideoUrl = "";
    private String previewImgUrl = "";
    private String videoResourceUrl = "";

    private LoadingDialog4 loadingDialog;
    private DownloadProgressDialog downloadDialog;
    /**
     * Delivered by the downloader's `onStart`; the cancel button of the download dialog calls it,
     * and it is cleared after a failure caused by that cancel.
     */
    private FileUtils.DownloadCanceller downloadCanceller;

    /**
     * Guards against starting twice and tells the progress loop, pull-to-refresh and `onStop`
     * whether a take is in progress.
     */
    private boolean isRecording = false;
    /**
     * Mute state of the shared player before this screen forced muting on; `onDestroy` puts it
     * back.
     */
    private boolean previousPlayerState = false;
    private boolean hasRecordPermission = false;
    private boolean hasStoragePermission = false;
    /**
     * Cleared from the cancel button before the download fails, which is how `onFailed` tells a
     * user cancel from a real failure.
     */
    private boolean isDownloading = false;
    /**
     * Set when the dubbing screen is opened; makes `onRecordStopped` leave the progress bar alone,
     * and `onResume` resets the bar and clears the flag on return.
     */
    private boolean pendingResult = false;

    /**
     * Static, so after one confirmation the mobile-data dialog is skipped for later instances of
     * this screen in the same process until the user declines.
     */
    private static boolean sAllowMobileDownload = false;
    /**
     * Length of the demo video in milliseconds; used as the progress bar maximum and as the
     * longest possible take.
     */
    private int maxDuration = 0;

    private LinearLayout recordLayout;
    private TextView recordButtonText;
    private TextView voiceTemplateText;
    private ProgressBar progressBar;
    /**
     * Wall-clock start of the current take, used for both the progress value and the too-short
     * check.
     */
    private long recordStartTime = 0;
    /**
     * Bound to the main looper, so the progress loop and `onRecordStopped` touch views on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void initBundleData(Bundle savedInstanceState) {
        // The views are found here: the base fragment runs initListeners (which needs them) before
        // initViews.
        formLayout = rootView.findViewById(R.id.layout_forms);
        formLayout.setMaterialEditBaseFragment(this);
        videoPlayer = rootView.findViewById(R.id.videoplayer);
        recordLayout = rootView.findViewById(R.id.layout_record_audio);
        recordButtonText = rootView.findViewById(R.id.tv_record_audio);
        progressBar = rootView.findViewById(R.id.progress_bar);
        voiceTemplateText = rootView.findViewById(R.id.tv_description);

        LinearLayout videopPlayerLayout = rootView.findViewById(R.id.video_player_rl);
        // Gives the player container a height equal to the screen width, which makes the area
        // square.
        videopPlayerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth(AppContextHolder.getAppContext())));

        // greenrobot EventBus throws when an already registered subscriber registers again, so the
        // check keeps repeat setup calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void submitFormData(HashMap<String, String> params) {
        // The form params are ignored; only the material item is saved as a draft.
        DraftSaver.save(materialItem);
    }

    @Override
    public boolean canPullDownToRefresh() {
        // A take is driven by holding the button, so a pull gesture during it is refused.
        if (isRecording) {
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // A missing item only shows an error toast and leaves the screen open, while a missing
        // resource URL below also finishes the activity.
        materialItem = (MaterialItem) args.getSerializable("arg_material_item");
        fromFlag = args.getInt("from_flag", 0);
        if (materialItem == null) {
            ToastUtil.showError("\u5662~\u83b7\u53d6\u4e86\u65e0\u6548\u6570\u636e~");
            return;
        }

        previewImgUrl = materialItem.getPreviewImgUrl();
        previewVideoUrl = materialItem.bi_preview_video;
        videoResourceUrl = materialItem.bi_video_resource;
        if (TextUtils.isEmpty(videoResourceUrl)) {
            ToastUtil.showError("\u8be5\u7d20\u6750\u65e0\u6cd5\u4e0b\u8f7d\uff0c\u8def\u5f84\u4e3a\u7a7a");
            getActivity().finish();
            return;
        }

        // The two values read from the preview URL go to `fitViewSize` as width and height for the
        // player.
        final int[] previewSize = parseSizeFromUrl(materialItem.bi_preview_video);
        fitViewSize(previewSize[0], previewSize[1], videoPlayer);
        SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
        ImageSelectorUtil.loadImage(imageView, previewImgUrl);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.setThumbPlay(true);
        // The preview is played first; the extracted track replaces it only while a take is
        // running.
        videoPlayer.playUrl(previewVideoUrl, true);

        durationUtils = new DubbingProcessor();

        // Muting is saved and forced on here so the preview plays silently; `onDestroy` restores
        // it.
        previousPlayerState = VideoPlayerManager.getInstance().isNeedMute();
        VideoPlayerManager.getInstance().setNeedMute(true);

        voiceTemplateText.setText(materialItem.bi_voice_template);
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);

        // Without storage permission this only requests it; `onRequestPermissionsResult` for code
        // 7 calls `setupMaterialPaths` once it is granted.
        if (checkStoragePermission()) {
            setupMaterialPaths();
        }
        // Also requests the microphone permission right away when it is missing, so the first
        // button press is more likely to work.
        hasRecordPermission = checkRecordPermission();
    }

    @Override
    protected void initListeners() {
        // Every event is consumed (the handler returns true), so the UP or CANCEL of the same
        // gesture always reaches this listener.
        recordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hasStoragePermission = checkStoragePermission();
                        // Short-circuit: the record permission is only checked, and possibly
                        // requested, once storage is granted, so `hasRecordPermission` can keep a
                        // stale value when storage is missing.
                        if (hasStoragePermission && (hasRecordPermission = checkRecordPermission())) {
                            recordButtonText.setText("松开结束录音");
                            recordLayout.setBackgroundResource(R.drawable.bi_btn_yellow_bg_pressed);
                            startRecording();
                        }
                        // Stops the parent views from taking over the gesture, for example to
                        // scroll or pull to refresh, while the button is held.
                        recordLayout.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Uses the flags stored on DOWN, so a press that never started a take
                        // skips the idle-look reset here; `stopRecording` would return early
                        // anyway.
                        if (hasStoragePermission && hasRecordPermission) {
                            recordButtonText.setText("按住开始录音");
                            recordLayout.setBackgroundResource(R.drawable.bi_btn_yellow_bg_normal);
                            stopRecording("ACTION_UP");
                        }
                        recordLayout.requestDisallowInterceptTouchEvent(false);
                        break;
                    // A cancel is treated as the user giving up, whatever the permissions; the
                    // listener then reports the take as cancelled.
                    case MotionEvent.ACTION_CANCEL:
                        recordButtonText.setText("按住开始录音");
                        recordLayout.setBackgroundResource(R.drawable.bi_btn_yellow_bg_normal);
                        stopRecording("stop_by_user");
                        recordLayout.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return true;
            }
        });
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        if (event != null) {
            UserProfile profile = event.userProfile;
            if (profile != null) {
                UserBase base = profile.tBase;
                // A user type of 1 only gets the submit label set; every other type, including
                // when the base is null, has the unlock state applied to the form instead.
                if (base != null && base.iUserType == 1) {
                    formLayout.setSubmitBtnText(materialItem.bi_submit_name);
                } else {
                    formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(SubmitTextEvent event) {
        if (event != null && materialItem != null) {
            // Only events for this item's id change the label; `event.materialId` must not be
            // null.
            if (event.materialId.equals(materialItem.bi_id)) {
                if (formLayout != null) {
                    formLayout.setSubmitBtnText(materialItem.bi_submit_name);
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(MaterialChangeEvent event) {
        if (event == null || materialItem == null) {
            return;
        }
        // Besides this item's own id, any id that `MaterialUnlockUtils` treats as a member product
        // also refreshes the unlock state.
        if (event.materialId.equals(materialItem.bi_id) || MaterialUnlockUtils.isMemberProduct(event.materialId)) {
            if (formLayout != null) {
                formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
            }
        }
    }

    @Override
    public void onFormCheckSuccess(HashMap<String, String> params, HashMap<String, String> entityPaths) {
        if (!checkStoragePermission()) {
            ToastUtil.showInfo("\u8bf7\u5141\u8bb8\u8bbf\u95ee\u5b58\u50a8\u5361~");
            return;
        }

        // On mobile data the user confirms first unless a download was already allowed; every
        // other network type goes straight to the download, which itself rejects having no
        // network.
        if (NetUtils.NetType.MOBILE.equals(NetUtils.getNetType()) && !sAllowMobileDownload) {
            showMobileDataDialog();
        } else {
            downloadMaterial();
        }
    }

    @Override
    public void clearEditFocus() {
        if (formLayout != null) {
            formLayout.clearEditFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing goes through the player's own start button rather than the media player, so the
        // player view keeps its state in step.
        if (VideoPlayerManager.getInstance().getMediaPlayer().isPlaying()) {
            videoPlayer.getStartButton().performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set when the dubbing screen was launched; coming back clears the previous take's
        // progress.
        if (pendingResult) {
            pendingResult = false;
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen mid-take resets the button and bar and stops with the accident
        // reason, which the recorder listener reports as cancelled.
        if (isRecording) {
            recordButtonText.setText("按住开始录音");
            recordLayout.setBackgroundResource(R.drawable.bi_btn_yellow_bg_normal);
            progressBar.setProgress(0);
            stopRecording("stop_by_accident");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is stopped even if no take is running, and any error is only printed, so
        // teardown goes on.
        if (audioRecorder != null) {
            try {
                audioRecorder.stopRecord();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacks(progressUpdater);
        // Undoes the forced muting from `initData` before all players are released.
        VideoPlayerManager.getInstance().setNeedMute(previousPlayerState);
        YVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Branches are chosen by request code (7 storage, 6 microphone) and by the permission's
        // current state, not by `grantResults`.
        if (requestCode == 7
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.i("Dubbing", "WRITE_EXTERNAL_STORAGE");
            hasStoragePermission = true;
            setupMaterialPaths();
        } else if (requestCode == 7
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            hasStoragePermission = false;
            ToastUtil.showError("\u6ca1\u6709SD\u5361\u6743\u9650\uff0c\u8bf7\u91cd\u8bd5~~");
        } else if (requestCode == 6
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            Log.i("Dubbing", "RECORD_AUDIO");
            hasRecordPermission = true;
        } else if (requestCode == 6
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            ToastUtil.showError("\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u65e0\u6cd5\u4f7f\u7528\u914d\u97f3\u529f\u80fd~~");
            hasRecordPermission = false;
        }
    }

    /**
     * True only when `demoFile` was set and still names an existing regular file.
     */
    private boolean isDemoReady() {
        return demoFile != null && demoFile.exists() && demoFile.isFile();
    }

    private void prepareRecording() {
        mediaPath = demoFile.getAbsolutePath();
        // The progress bar's maximum is the demo length, so progress values are milliseconds and
        // the progress loop ends the take at this length.
        maxDuration = (int) DubbingProcessor.getDurationMs(mediaPath);
        progressBar.setMax(maxDuration);
        formLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);

        // Deletes any earlier take so a leftover file cannot be mistaken for a new recording;
        // `rawAudioPath` must already be set by `setupMaterialPaths`.
        File rawAudio = new File(rawAudioPath);
        if (rawAudio.exists()) {
            rawAudio.delete();
        }

        prepareMaterial();

        // Point the recorder's internal temporary raw audio file at the app's record directory
        try {
            // `field.set(null, …)` requires `RAW_AUDIO_FILE` to be static; if the field is missing
            // or cannot be set, the exception is only printed and the recorder keeps its own path.
            Field field = AudioRecorder.class.getDeclaredField("RAW_AUDIO_FILE");
            field.setAccessible(true);
            field.set(null, MaterialCachePathUtils.getAudioRecordDir() + File.separator + "cache.temp");
            LogUtil.debug((Object) (field.get(null) + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDubbingActivity() {
        if(getActivity() != null) {
            // Set before launching so that `onRecordStopped`, which runs later from the main
            // handler, leaves the progress bar for `onResume` to reset.
            pendingResult = true;
            MaterialDubbingActivity.launch(getContext(), materialItem, rawAudioPath, mediaPath, fromFlag);
        }
    }

    private void showNoSpaceDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(AppContextHolder.getDialogContext((Context) getActivity()));
        // Cannot be dismissed by tapping outside, and only the negative button is shown, so the
        // user has to press it.
        dialog.setMessageRes(R.string.no_enough_available_size).setDialogCancelable(false);
        dialog.setNegativeText("\u597d\u54d2").setNegativeTextColor(0xFF333333);
        dialog.setPositiveButtonVisibility(View.GONE);
        dialog.setImageRes(R.drawable.img_externalcache_no_enough_available_size);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    private void showMobileDataDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(AppContextHolder.getDialogContext((Context) getActivity()));
        dialog.setMessageRes(R.string.data_network_whether_continue_download);
        dialog.setNegativeTextRes(R.string.cancel_download);
        dialog.setPositiveTextRes(R.string.continue_download);
        dialog.setIconRes(R.drawable.img_use_data_network_tip);
        dialog.setNegativeTextColor(0xFF999999).setPositiveTextColor(0xFF333333);

        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1 is the "continue download" button
                if (which == 1) {
                    // The choice is remembered in the static flag, so one "continue" covers later
                    // downloads until a cancel clears it.
                    sAllowMobileDownload = true;
                    downloadMaterial();
                } else {
                    sAllowMobileDownload = false;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Synchronized with `stopRecording` so the start and stop steps and the `isRecording` flag do
     * not interleave.
     */
    private synchronized void startRecording() {
        if (isRecording || rawAudioPath == null) {
            return;
        }

        // May open a test recorder and show its own error toast; on failure no take starts and the
        // button keeps the pressed look until release.
        if (!isRecordDeviceAvailable()) {
            return;
        }

        // The previous take's file is removed before recording, so the later non-empty check only
        // passes for new audio.
        final File rawAudio = new File(rawAudioPath);
        try {
            if (rawAudio.exists() && rawAudio.isFile()) {
                rawAudio.delete();
            }
            if (audioRecorder == null) {
                audioRecorder = new AudioRecorder();
            }
            audioRecorder.setInfoErrorListener(recordErrorListener);
            audioRecorder.setOutputFile(rawAudioPath);
            audioRecorder.startRecord();
            // The extracted track plays in step with the recording; the start button click then
            // starts playback.
            videoPlayer.playUrl(mergedPath, true);
            videoPlayer.getStartButton().performClick();
        } catch (Throwable t) {
            t.printStackTrace();
            isRecording = false;
            ToastUtil.showError("\u5662~\u8c03\u7528\u5f55\u97f3\u8bbe\u5907\u51fa\u9519\u4e86~");
            return;
        }

        // Set only after the recorder and player started without throwing; a failure above returns
        // with it still false.
        isRecording = true;
        Log.i("Dubbing", "startRecord");
        recordStartTime = System.currentTimeMillis();
        progressBar.setProgress(0);
        // Starts the 50 ms progress loop right away; `stopRecording` removes it again.
        mainHandler.post(progressUpdater);
        StatisticsUtil2.onEvent(getContext(), "ZBStartDubbingBtnClickEvent");
    }

    /**
     * Synchronized with `startRecording`; the reason it receives decides what the recorder
     * listener does with the file.
     */
    private synchronized void stopRecording(String stopBy) {
        Log.i("Dubbing", "stopRecord:" + stopBy);
        if (!isRecording) {
            return;
        }

        final long diff = System.currentTimeMillis() - recordStartTime;
        // Releases under 100 ms replace any reason with the too-short reason, for example a tap of
        // 60 ms, which then shows the too-short toast instead of opening the dubbing screen.
        if (diff < 100) {
            stopBy = "stop_by_too_short";
        }
        // Stored before the recorder is stopped, because the listener's stop branch reads it to
        // choose between cancel, too-short and success.
        stopReason = stopBy;
        // Resets the button look here, which also covers the MAX_DURATION stop while the finger is
        // still down.
        onRecordStopping();
        try {
            // Only stops the recorder when it reports that it is recording; failures are printed,
            // and the steps after it still run.
            if (audioRecorder.getRecordState()) {
                audioRecorder.stopRecord();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // Switches the player back to the preview; a failure is printed so the flag and the
            // progress loop are still cleared below.
            videoPlayer.playUrl(previewVideoUrl, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        isRecording = false;
        // Removes any pending progress tick so it cannot update the bar after the take ended.
        mainHandler.removeCallbacks(progressUpdater);

    }

    /**
     * The record button goes back to its idle look, also when the recording ends by itself at the
     * longest duration while it is still held.
     */
    private void onRecordStopping() {
        recordButtonText.setText("按住开始录音");
        recordLayout.setBackgroundResource(R.drawable.bi_btn_yellow_bg_normal);
    }

    /**
     * The recorder has finished with the take: unless it went on to the dubbing screen (which
     * resets the progress on return), the progress goes back to 0 for the next take.
     */
    private void onRecordStopped() {
        // Posted so the check runs on the UI thread at run time, letting a take started meanwhile
        // or an opened dubbing screen keep the bar.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!pendingResult && !isRecording) {
                    progressBar.setProgress(0);
                }
            }
        });
    }

    /**
     * Written by `stopRecording` and cleared by the listener's stop branch; a stop notification
     * while it is null opens the dubbing screen for a non-empty file and shows no error for an
     * empty one.
     */
    private String stopReason = null;
    /**
     * Ticks every 50 ms and shortens the last delay to land on the exact end: with `maxDuration`
     * 3000 and 2970 ms elapsed, 30 ms remain, so the bar shows 2970 and the next tick comes after
     * 30 ms.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                final long diff = System.currentTimeMillis() - recordStartTime;
                // More than 50 ms left: show the elapsed time and tick again after 50 ms.
                if (maxDuration - diff > 50) {
                    progressBar.setProgress((int) diff);
                    mainHandler.postDelayed(this, 50);
                } else if (maxDuration - diff > 0) {
                    progressBar.setProgress((int) diff);
                    mainHandler.postDelayed(this, maxDuration - diff);
                } else {
                    // No time left: the bar is filled to its maximum and the take ends with the
                    // MAX_DURATION reason, which leads to the dubbing screen when the file is not
                    // empty.
                    progressBar.setProgress(progressBar.getMax());
                    stopRecording("MAX_DURATION");
                }
            }
        }
    };

    /**
     * The recorder reports errors and state changes through this listener; only types 2, 9, 5 and
     * 4 are handled, and all other types are ignored.
     */
    MediaRecordErrorListener recordErrorListener = new MediaRecordErrorListener() {
        @Override
        public void onVideoRecordError(int errorType, String what) {
            switch (errorType) {
                case 2:
                    ToastUtil.showError("\u5f55\u5236\u5931\u8d25\uff0c\u65e0\u6cd5\u521b\u5efa\u5f55\u97f3\u6587\u4ef6(2)~~");
                    break;

                case 9:
                    ToastUtil.showError("\u5662~\u65e0\u6cd5\u5f55\u5236(9)~~");
                    break;

                // Type 5 only stops the progress loop; the take's state is left to the stop
                // branch.
                case 5:
                    mainHandler.removeCallbacks(progressUpdater);
                    break;

                case 4:
                    // Recording has stopped; decide what to do with the recorded file
                    final File rawAudio = new File(rawAudioPath);
                    // A cancel (by leaving the screen or by an ACTION_CANCEL) and a too-short take
                    // each only show a toast, so their file is never used.
                    if ("stop_by_accident".equals(stopReason) || "stop_by_user".equals(stopReason)) {
                        ToastUtil.showInfo("\u5f55\u97f3\u5df2\u53d6\u6d88~");
                    } else if ("stop_by_too_short".equals(stopReason)) {
                        ToastUtil.showError("\u5f55\u97f3\u65f6\u95f4\u592a\u77ed\u4e86\uff0c\u8bf7\u91cd\u65b0\u5f55\u97f3~");
                    } else {
                        // Any other reason, including ACTION_UP and MAX_DURATION, goes on to the
                        // dubbing screen only when the recorded file exists and is not empty.
                        if (rawAudio.exists() && rawAudio.isFile() && rawAudio.length() > 0) {
                            openDubbingActivity();
                        } else {
                            // An empty or missing file only counts as a failure when a reason was
                            // stored, which keeps a null reason from showing an error.
                            if (stopReason != null) {
                                Log.e("Dubbing", "File exist" + rawAudio.exists());
                                Log.e("Dubbing", "File isFile" + rawAudio.isFile());
                                Log.e("Dubbing", "File length" + rawAudio.length());
                                ToastUtil.showError("\u5f55\u97f3\u5931\u8d25\u4e86~\u8bf7\u91cd\u8bd5~");
                            }
                        }
                    }
                    // Cleared so a later stop notification without a new `stopRecording` call is
                    // not handled under an old reason.
                    stopReason = null;
                    onRecordStopped();
                    break;
            }

        }
    };

    /**
     * Checks the microphone by opening a real test recorder, since having the permission alone is
     * not treated as enough here.
     */
    private boolean isRecordDeviceAvailable() {
        // Below API 23, the probe only runs for the one manufacturer named in the check; all other
        // devices skip it and count as available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !"MeiZu".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }

        // 44100 Hz stereo 16-bit PCM at the minimum buffer size; if that size is an error code,
        // the constructor throws and the catch reports the device as unavailable.
        final int minBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        boolean isAvailable = false;
        AudioRecord audioRecord = null;

        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            audioRecord.startRecording();
            // A recorder that was created but is not actually recording, for example when another
            // app holds the microphone or access is denied, counts as unavailable.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                isAvailable = false;
                ToastUtil.showError("\u5f55\u97f3\u5931\u8d25~~\u53ef\u80fd\u6ca1\u6709\u6743\u9650~~");
            } else {
                isAvailable = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            isAvailable = false;
            ToastUtil.showError("\u5f55\u97f3\u5931\u8d25~~");
        } finally {
            // The test recorder is always stopped and released so the real recorder can open the
            // microphone; stopping one that never started throws `IllegalStateException`, which is
            // caught.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return isAvailable;
    }

    /**
     * Returns the current state; when the permission is missing it also requests it with code 6,
     * and the result arrives later in `onRequestPermissionsResult`.
     */
    private boolean checkRecordPermission() {
        if (!PermissionUtils.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 6);
            return false;
        }
        return true;
    }

    /**
     * Same pattern with code 7; callers get false on this call even if the user grants the
     * permission a moment later.
     */
    private boolean checkStoragePermission() {
        if (!PermissionUtils.checkPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
            return false;
        }
        return true;
    }

    /**
     * Shows a loading dialog and extracts a track from `mediaPath` into `mergedPath` on a worker
     * thread; both paths must be set first.
     */
    private void prepareMaterial() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog4(getActivity());
        }
        loadingDialog.setMessage("\u6b63\u5728\u51c6\u5907\uff0c\u7a0d\u7b49\u4e00\u4f1a\u5427~");
        // The cancel button only shows a toast; the extraction keeps running and dismisses the
        // dialog when it ends.
        loadingDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showInfo("\u64cd\u4f5c\u5df2\u53d6\u6d88~");
            }
        });
        loadingDialog.show();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener's callbacks are moved to the UI thread before touching views;
                // progress and extra info are ignored.
                durationUtils.extractVideo(mediaPath, mergedPath, new IMediaListener() {
                    @Override
                    public void onEnd() {
                        // On success the root view is made visible and the dialog is dismissed; on
                        // error the dialog is also dismissed, after a toast with the message.
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                rootView.setVisibility(View.VISIBLE);
                                loadingDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, final String msg) {
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showError("\u5662~~\u521b\u5efa\u7d20\u6750\u5931\u8d25\uff01\u8bf7\u518d\u8bd5\u8bd5\u5427~" + msg);
                                loadingDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onExtraInfo(int arg1, String arg2) {

                    }

                    @Override
                    public void onProgress(float arg0) {
                    }
                });

            }
        });
    }

    /**
     * Downloads the material into `materialDir` on a worker thread, showing progress, and on
     * success moves to recording; `setupMaterialPaths` must have run so that `materialDir` is set.
     */
    private void downloadMaterial() {
        // A second request while one download runs is ignored.
        if (isDownloading) {
            return;
        }
        // Without any network the download is not started and only a warning is shown.
        if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
            ToastUtil.showWarning("\u7cdf\u7cd5~\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528~");
            return;
        }

        if (downloadDialog == null) {
            downloadDialog = new DownloadProgressDialog(getActivity());
        }
        downloadDialog.setTitleVisibility(View.GONE);
        downloadDialog.setMessage("\u5356\u547d\u52a0\u8f7d\u4e2d\u2026\u2026");
        downloadDialog.setProgress(0);
        downloadDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before cancelling is how `onFailed` recognizes this cancel and
                // stays silent.
                isDownloading = false;
                downloadDialog.dismiss();
                if (downloadCanceller != null) {
                    downloadCanceller.cancel();
                }
                ToastUtil.showInfo("\u5df2\u53d6\u6d88\u4e0b\u8f7d~");
            }
        });
        // Set on the UI thread before the worker starts, so a quick second tap is rejected by the
        // check above.
        isDownloading = true;
        downloadDialog.show();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker until the download ends; a false result means it did not run,
                // which is handled below with the no-space dialog.
                final boolean result = new DubbingDownloadUtils().download(getActivity(), videoResourceUrl, materialDir.getAbsolutePath(), materialSizeMb, new DubbingDownloadUtils.OnDownloadResultListener() {
                    @Override
                    public void onCompleted(String url, final String path) {
                        // Cleared on the worker thread first so another download can start; the UI
                        // work follows on the main thread.
                        isDownloading = false;
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached during the download, so the
                                // UI steps are skipped then.
                                if (getActivity() == null || isInvalid()) {
                                    return;
                                }
                                if (downloadDialog != null && downloadDialog.isShowing()) {
                                    try {
                                        downloadDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (checkDemoFile()) {
                                    prepareRecording();
                                    ToastUtil.showSuccess("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u8bf7\u70b9\u51fb\u6309\u952e\u201c\u5f00\u59cb\u914d\u97f3\u201d");
                                } else {
                                    ToastUtil.showError("\u5662~~\u8be5\u914d\u97f3\u7d20\u6750\u4e0d\u53ef\u7528\uff0c\u5c1d\u8bd5\u5176\u5b83\u7684\u5427~");
                                    ReportEventCall.reportLog(new LogInfo("\u914d\u97f3\u7d20\u6750\u751f\u6210", "dubbing-download-task:onCompleted,File not OK"));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String url, final String reason) {
                        ReportEventCall.reportLog(new LogInfo("\u914d\u97f3\u7d20\u6750\u751f\u6210", "dubbing-download-task:onFailed,url=" + url + ",reason" + reason));
                        // Read before the flag is cleared: false here means the cancel button
                        // already cleared it, so the user cancelled this download.
                        final boolean cancelledByUser = !isDownloading;
                        isDownloading = false;
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || isInvalid()) {
                                    return;
                                }
                                if (downloadDialog != null && downloadDialog.isShowing()) {
                                    try {
                                        downloadDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                                    ToastUtil.showWarning("\u4e0b\u8f7d\u5df2\u4e2d\u65ad\n\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                                } else {
                                    if (cancelledByUser) {
                                        // The download was cancelled, so no failure toast is shown
                                        downloadCanceller = null;
                                    } else {
                                        ToastUtil.showError("\u5662~\u4e0b\u8f7d\u5931\u8d25\u4e86~");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(String url, final int current) {
                        // Progress is posted only while the fragment is attached, and each post
                        // checks the dialog and fragment again before setting it.
                        if (isAdded()) {
                            TaskExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadDialog.isShowing() && getActivity() != null && !isInvalid()) {
                                        downloadDialog.setProgress(current);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onStart(FileUtils.DownloadCanceller canceller, String url) {
                        // Saved for the dialog's cancel button; before this call arrives,
                        // cancelling only hides the dialog.
                        downloadCanceller = canceller;
                    }
                });
                // A false result means the download never ran; this code treats that as lack of
                // storage, clears the flag and shows the no-space dialog.
                if (!result) {
                    isDownloading = false;
                    TaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadDialog.dismiss();
                            showNoSpaceDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true and stores the file only when demo.mp4 exists in `materialDir` as a non-empty
     * file; otherwise `demoFile` keeps its old value.
     */
    private boolean checkDemoFile() {
        final File demo = new File(materialDir.getAbsolutePath(), "demo.mp4");
        if (demo.exists() && demo.isFile() && demo.length() > 0) {
            this.demoFile = demo;
            return true;
        }
        return false;
    }

    /**
     * Sets all cache paths for the item and then shows either the download form or, when the demo
     * file is already cached, the record button.
     */
    private void setupMaterialPaths() {
        materialDir = new File(MaterialCachePathUtils.getMaterialCacheDir(materialItem));
        rawAudioPath = MaterialCachePathUtils.getAudioPath(materialItem);
        mergedPath = MaterialCachePathUtils.getSeparatedVideoPath(materialItem);
        // Its return value is ignored; `isDemoReady` below decides which view is shown.
        checkDemoFile();

        if (!isDemoReady()) {
            materialSizeMb = parseSizeMb(materialItem.bi_video_resource_size);
            // The float is formatted with `%s`, so a size of 12.5 gives a label ending in 12.5M
            // and an unparsed size gives 0.0M.
            final String submitText = String.format("\u4e0b\u8f7d\u5e76\u5f55\u97f3%sM", materialSizeMb);
            formLayout.setCateType(materialItem.bi_cate_type);
            formLayout.initForms(materialItem.bi_id, new ArrayList<>(), submitText, materialItem.bi_required);
            formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
            formLayout.setFormCheckListener(this);
            recordLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
        } else {
            // With a cached demo, only the duration and the views are set up; the record button is
            // shown directly, without running `prepareMaterial`.
            mediaPath = demoFile.getAbsolutePath();
            maxDuration = (int) DubbingProcessor.getDurationMs(mediaPath);
            progressBar.setMax(maxDuration);
            formLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Reads the number before the first "|": for "12.5|x" this gives 12.5. A missing "|" makes
     * `substring` throw, and a null or non-numeric value also throws, so those cases return 0.
     */
    private float parseSizeMb(String originSize) {
        float size = 0;
        try {
            size = Float.parseFloat(originSize.substring(0, originSize.indexOf("|")));
        } catch (Exception e) {
        }
        return size;
    }
}
