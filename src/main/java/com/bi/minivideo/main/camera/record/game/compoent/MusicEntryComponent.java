/*
 * Drives the music button on the record screen and keeps the music selection in the shared
 * RecordModel. A click opens the music store when no playable file is set; otherwise it opens a
 * dialog to clip, replace or cancel the music. A finished clip comes back through onClickListener
 * into applyMusicSelection, which writes the selection, capture limit and beat config into the
 * model and resets the RecordProgressBar component. Download start, progress, error, completion
 * and loading events arrive from the Sly bus through the generated binder and drive the progress
 * ring and the button's alpha.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.musicstore.music.ui.MusicClipComponent;
import com.bi.musicstore.music.ui.OnMusicActionListener;
import com.bi.basesdk.util.PathUtils;
import com.bi.basesdk.util.StringUtils2;
import com.bi.baseui.utils.ToastUtil;
import com.bi.baseui.widget.ButtonItem;
import com.bi.baseui.widget.progressbar.RoundProgressbarWithProgress;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.material.NewMaterialMvEntryComponent;
import com.bi.minivideo.main.camera.record.component.progressbar.ProgressBarComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.game.event.AutoDownloadMusicEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadErrorEvent2;
import com.bi.minivideo.main.camera.record.game.event.DownloadStartEvent;
import com.bi.minivideo.main.camera.record.game.event.HideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.MusicDownloadProgressEvent;
import com.bi.minivideo.main.camera.record.game.event.PreloadShowEvent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.widget.ShenquDialogManager;
import com.bi.musicstore.music.MusicItem;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;

public class MusicEntryComponent extends RecordComponent implements View.OnClickListener {

    private FrameLayout musicEntryLayout;
    /**
     * Created lazily by getDialogManager; read it through that getter, since the field can still
     * be null.
     */
    public ShenquDialogManager dialogManager;
    private RoundProgressbarWithProgress progressBar;
    private ObjectAnimator alphaAnimator;
    private TextView musicTitleView;
    /**
     * Set by PreloadShowEvent and cleared by HideLoadingEvent. While it is true, progress updates
     * are ignored.
     */
    private boolean isLoading = false;

    /**
     * The clip dialog last opened, kept so onMusicActionDone can dismiss it.
     */
    private DialogFragment operationDialog;

    public ShenquDialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new ShenquDialogManager(activity);
        }
        return dialogManager;
    }

    /**
     * Runs after every music-button click. It asks the MV material entry to hide its guide and
     * does nothing when that component is missing or of another type.
     */
    private void refreshMvEntry() {
        RecordComponent component = componentManager.getComponent("NewMaterialMvEntryComponent");
        if (component != null && component instanceof NewMaterialMvEntryComponent) {
            NewMaterialMvEntryComponent mvEntryComponent = (NewMaterialMvEntryComponent) component;
            mvEntryComponent.hideGuideIfForced();
        }
    }

    /**
     * Because subscription happens at construction, events can arrive before initView; this is why
     * the handlers check progressBar for null.
     */
    public MusicEntryComponent() {
        // Paired with tv.athena.core.sly.Sly.Companion.unSubscribe(this) in onDestroy.
        tv.athena.core.sly.Sly.Companion.subscribe(this);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        musicEntryLayout = rootView.findViewById(R.id.layout_music_entry);
        musicTitleView = rootView.findViewById(R.id.music_title);
        ImageView musicIcon = rootView.findViewById(R.id.bg_music_btn);

        progressBar = rootView.findViewById(R.id.prog_music_download);

        // Must come after musicEntryLayout is looked up, since setEntryClickListener does nothing
        // while the layout is null.
        setEntryClickListener(this);
    }

    /**
     * Shows the music name only when an icon URL is set and musicInfo exists; otherwise it shows
     * the add-music hint. After updateMusicIcon(null, ...) the hint therefore appears even if
     * musicInfo is still set.
     */
    private void updateMusicTitle() {
        if (recordModel.mMusicBtnIconUrl.length() > 0) {
            if (recordModel.musicInfo != null) {
                musicTitleView.setText(recordModel.musicInfo.name);
                return;
            }
        }
        musicTitleView.setText(activity.getResources().getString(R.string.add_music_tips));
    }

    public void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Clears every music field in the model, puts the capture limit back to the mode's default,
     * and makes the progress bar restart and recompute its maximum. musicInfo and its start and
     * duration are cleared last.
     */
    public void resetMusicState() {
        recordModel.mMusicName = null;
        recordModel.mMusicPath = null;
        recordModel.mMusicSinger = null;
        recordModel.mBeatConfigPath = null;
        recordModel.mMusicBeatConfig = null;
        recordModel.mMusicId = 0L;
        recordModel.mLocalMusic = 0;
        recordModel.mMusicStartTime = 0;
        // getComponent("RecordProgressBar") is cast without a check, so that component must be
        // registered before any reset.
        recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;

        ((ProgressBarComponent) componentManager.getComponent("RecordProgressBar")).resetProgress();
        ((ProgressBarComponent) componentManager.getComponent("RecordProgressBar")).updateMaxTime();

        recordModel.musicInfo = null;
        recordModel.musicInfoStartTime = 0;
        recordModel.musicInfoDuration = 0;
    }

    /**
     * Hides the entry with alpha 0 and makes it unclickable; restoreMusicEntry undoes both.
     */
    public void resetEntryView() {
        setEntryAlpha(0f);
        setEntryClickable(false);
        musicTitleView.setText(activity.getResources().getString(R.string.add_music_tips));
    }

    /**
     * Does nothing unless the model allows music. Otherwise it shows and enables the entry and
     * reapplies musicInfo when its path differs from the active mMusicPath; an equal path skips
     * the reapply.
     */
    public void restoreMusicEntry() {
        if (!recordModel.musicBtnEnable) {
            return;
        }
        setEntryAlpha(1f);
        setEntryClickable(true);
        MusicItem musicInfo = recordModel.musicInfo;
        if (musicInfo != null && !BlankUtil.isBlank(musicInfo.musicPath)) {
            if (!recordModel.musicInfo.musicPath.equals(recordModel.mMusicPath)) {
                applyMusicSelection(recordModel.musicInfo, recordModel.musicInfoStartTime, recordModel.musicInfoDuration);
            }
        }
    }

    @Override
    public void onResume() {

    }

    /**
     * Does the same work as the dialog's cancel action, without that action's statistic event.
     */
    public void resetMusicSelection() {
        resetMusicState();
        updateMusicIcon(null, false);
        RecordStatistic.recordInfo.adRetried = "0";
    }

    /**
     * Offers clip only when musicInfo is set, then update and cancel. The dialog manager adds its
     * own cancel button, labelled str_cancel.
     */
    public void showMusicOperationDialog() {
        List<ButtonItem> itemList = new ArrayList<>();
        if (recordModel.musicInfo != null) {
            itemList.add(new ButtonItem(activity.getString(R.string.string_record_musicstore_clip), () -> {
                MLog.info("MusicEntryComponent", "MusicOperationDialog clip music.");
                MLog.info("MusicEntryComponent", "music_info:" + recordModel.musicInfo);
                // The capture limit in whole seconds by integer division; for example, 15000 ms
                // gives 15.
                int captureTime = recordModel.mCaptureMaxTimeMode / 1000;
                tv.athena.klog.api.KLog.debug("MusicEntryComponent", "recordModel.mMusicStartTime:" + recordModel.mMusicStartTime);
                RecordProcessComponent recordProcessComponent = (RecordProcessComponent) componentManager.getComponent("RecordProcessComponent");
                // Recording is paused before the clip dialog opens.
                recordProcessComponent.pauseProcess();
                operationDialog = MusicClipComponent.Companion.newInstance(recordModel.musicInfo, captureTime, onClickListener);
                operationDialog.show(activity.getSupportFragmentManager(), "MusicClipCompoent");
                RecordStatistic.reportEvent0007();
            }));
        }

        itemList.add(new ButtonItem(activity.getString(R.string.string_record_musicstore_update), () -> {
            MLog.info("MusicEntryComponent", "MusicOperationDialog update music.");
            // Opens the store with the same arguments onClick uses, the limit given in seconds.
            ActivityLauncher.openMusicStore(activity, 5, recordModel.mCaptureMaxTimeMode / 1000,
                    "music_from_record");
            RecordStatistic.reportEvent0008();
        }));

        itemList.add(new ButtonItem(activity.getString(R.string.string_record_musicstore_cancel), () -> {
            MLog.info("MusicEntryComponent", "MusicOperationDialog cancel music.");
            resetMusicState();
            updateMusicIcon(null, false);
            RecordStatistic.reportEvent0009();
            RecordStatistic.recordInfo.adRetried = "0";
        }));

        getDialogManager().showButtonListDialog(null, itemList, activity.getString(R.string.str_cancel), true, true);
    }

    @Override
    public void onClick(View view) {
        // A click within 800 ms of the previous one is dropped.
        if (CommonUtils.isFastClick(800L)) {
            return;
        }

        // The store opens when the path is blank or the file no longer exists on disk, so a
        // deleted file sends the user to pick again instead of into the operation dialog.
        if (BlankUtil.isBlank(recordModel.mMusicPath) || !FileUtil.isFileExist(recordModel.mMusicPath)) {
            ActivityLauncher.openMusicStore(activity, 5, recordModel.mCaptureMaxTimeMode / 1000,
                    "music_from_record");
        } else {
            showMusicOperationDialog();
        }
        refreshMvEntry();
        RecordStatistic.reportMusicEntryClick();
    }

    @Override
    public void hideRecordHomeFragment() {
        restoreMusicEntry();
    }

    @Override
    public void showRecordHomeFragment() {
        // Returning to the record home screen drops any music selection.
        resetMusicState();
        updateMusicIcon(null, false);
    }

    @Override
    public void onRestore() {
        // Rebuilds musicInfo from the saved id, beat config path, path and name only when a
        // positive id was kept. Every other MusicItem field stays at its default.
        if (recordModel.mMusicId > 0) {
            recordModel.musicInfo = new MusicItem();
            recordModel.musicInfo.id = recordModel.mMusicId;
            recordModel.musicInfo.beatConfigPath = recordModel.mBeatConfigPath;
            recordModel.musicInfo.musicPath = recordModel.mMusicPath;
            recordModel.musicInfo.name = recordModel.mMusicName;
        }
        if (!StringUtils2.isEmpty(recordModel.mMusicBtnIconUrl)) {
            updateMusicTitle();
        }

        if (!TextUtils.isEmpty(recordModel.mBeatConfigPath)) {
            // Parsed asynchronously. On failure only a warning is logged, and mMusicBeatConfig
            // keeps its previous value.
            recordPresenter.parseBeatConfig()
                    .subscribe(config -> {
                        recordModel.mMusicBeatConfig = config;
                    }, error -> {
                        MLog.warn("MusicEntryComponent", "no beat config");
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tv.athena.core.sly.Sly.Companion.unSubscribe(this);
        // Removing the listeners stops a running fade from re-enabling the layout after
        // destruction.
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
        }
        // With progressBar null, every download handler returns early from now on.
        progressBar = null;
    }

    @MessageBinding
    public void onProgressUpdate(MusicDownloadProgressEvent e) {
        if (progressBar == null || e == null) {
            return;
        }
        if (e.music == null) {
            return;
        }
        if (isLoading) {
            return;
        }
        // The first update while the ring is hidden shows it and dims the entry to 0.4; later
        // updates only set the value.
        if (!progressBar.isShown()) {
            setProgressVisibility(View.VISIBLE);
            setEntryAlpha(0.4f);
        }
        setProgressValue(e.progress);
    }

    @MessageBinding
    public void onDownloadErr(DownloadErrorEvent2 e) {
        MLog.info("MusicEntryComponent", "onDownloadErr");
        if (progressBar == null || e == null) {
            return;
        }
        // On error the ring is hidden, the entry returns to full alpha and progress goes back to
        // 0.
        setProgressVisibility(View.GONE);
        setEntryAlpha(1f);
        setProgressValue(0);
    }

    @MessageBinding
    public void onDownloadComplete(AutoDownloadMusicEvent e) {
        MLog.info("MusicEntryComponent", "onDownloadComplete");
        if (progressBar == null || e == null) {
            return;
        }
        if (e.musicItem == null) {
            return;
        }
        setProgressVisibility(View.GONE);
        setEntryAlpha(1f);
        // The ring is hidden but left at 100. The icon URL and title change only when the
        // downloaded item has an image URL.
        setProgressValue(100);
        if (!FP.empty(e.musicItem.imgUrl)) {
            recordModel.mMusicBtnIconUrl = e.musicItem.imgUrl;
            updateMusicTitle();
        }
    }

    @MessageBinding
    public void onShowLoading(PreloadShowEvent e) {
        isLoading = true;
    }

    @MessageBinding
    public void onHideLoading(HideLoadingEvent e) {
        isLoading = false;
    }

    @MessageBinding
    public void onDownloadStart(DownloadStartEvent e) {
        MLog.info("MusicEntryComponent", "onDownloadStart");
        if (progressBar == null || e == null) {
            return;
        }
        if (e.music == null) {
            return;
        }
        // The ring is shown and reset only when it is not already visible, so a second start
        // during a download keeps the current progress.
        if (!progressBar.isShown()) {
            setProgressVisibility(View.VISIBLE);
            setEntryAlpha(0.4f);
            setProgressValue(0);
        }
    }

    /**
     * A visible entry is re-enabled at full alpha. A hidden one is made visible but disabled,
     * faded in over 1000 ms from 0 to the alpha it had, and re-enabled when the fade ends.
     */
    @Override
    public void onResetCaptureUI() {
        if (musicEntryLayout != null) {
            if (musicEntryLayout.getVisibility() == View.VISIBLE) {
                musicEntryLayout.setEnabled(true);
                musicEntryLayout.setAlpha(1);
                return;
            } else {
                musicEntryLayout.setVisibility(View.VISIBLE);
                musicEntryLayout.setEnabled(false);

                float originEntryAlpha = musicEntryLayout.getAlpha();
                alphaAnimator = ObjectAnimator.ofFloat(musicEntryLayout, "alpha", 0f, originEntryAlpha);
                alphaAnimator.setDuration(1000);
                alphaAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (musicEntryLayout != null) {
                            musicEntryLayout.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                alphaAnimator.start();
            }
        }
    }

    public void setProgressValue(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    public void setEntryClickable(boolean clickble) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setClickable(clickble);
        }
    }

    public void setEntryAlpha(float alpha) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setAlpha(alpha);
        }
    }

    public void setEntryVisibility(int visibility) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setVisibility(visibility);
        }
    }

    public void setEntryClickListener(View.OnClickListener listener) {
        if (musicEntryLayout != null) {
            musicEntryLayout.setOnClickListener(listener);
        }
    }

    /**
     * Receives the clip dialog's result: onMusicActionDone dismisses the dialog and applies the
     * chosen range through applyMusicSelection. The close callback does nothing.
     */
    private OnMusicActionListener onClickListener = new OnMusicActionListener() {
        @Override
        public void onMusicActionClose(final MusicItem info, final int idx) {
        }

        @Override
        public void onMusicActionDone(final MusicItem info, final int startTime, final int duration) {
            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic("", false);
            Intent intent = new Intent();
            if (info != null) {
                intent.putExtra("music_info", info);
            }
            if (startTime >= 0) {
                intent.putExtra("music_start_time", startTime);
            }
            if (duration >= 0) {
                intent.putExtra("music_record_duration", duration);
            }
            if (operationDialog != null) {
                operationDialog.dismissAllowingStateLoss();
            }
            applyMusicSelection(info, startTime, duration);
        }
    };

    /**
     * A null item clears the icon URL, which makes updateMusicTitle fall back to the hint. The
     * boolean argument is not read.
     */
    public void updateMusicIcon(final MusicItem item, boolean mUploadMusicIconClick) {
        if (item == null) {
            recordModel.mMusicBtnIconUrl = "";
        } else {
            recordModel.mMusicBtnIconUrl = item.imgUrl;
        }
        updateMusicTitle();
    }

    public void applyMusicSelection(final MusicItem info, final int startTime, final int duration) {
        recordModel.mMusicStartTime = startTime;
        // duration is scaled by 1000 before startTime is subtracted. For example, duration 15 and
        // startTime 3000 give mMusicDuration 12000.
        recordModel.mMusicDuration = duration * 1000 - startTime;
        recordModel.musicInfoStartTime = startTime;
        recordModel.musicInfoDuration = duration;
        recordModel.musicInfo = info;
        // The limit stays at the mode default unless the music starts at 0 and runs at least 2000
        // but less than that default. In that case the limit shrinks to the music length and a
        // toast shows whole seconds. For example, a 15000 default, start 0 and duration 10 give a
        // limit of 10000 and a toast of 10; duration 1 gives 1000, which is under 2000, so the
        // default stays.
        if (recordModel.mMusicDuration >= recordModel.mCaptureMaxTimeMode) {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        } else {
            if (recordModel.mMusicStartTime > 0) {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            } else if (recordModel.mMusicDuration >= 2000) {
                recordModel.mCaptureMaxTime = recordModel.mMusicDuration;
                ToastUtil.show(String.format(activity.getString(R.string.music_time_record), "" + recordModel.mMusicDuration / 1000));
            } else {
                recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
            }
        }
        // info is dereferenced from here on, so callers must pass a non-null item.
        recordModel.mMusicId = info.id;
        recordModel.mLocalMusic = info.isLocalMusic;
        recordModel.mMusicPath = info.musicPath;
        recordModel.mBeatConfigPath = info.beatConfigPath;
        recordModel.isFromMusicStore = true;
        recordModel.mMusicName = info.name;
        ((ProgressBarComponent) componentManager.getComponent("RecordProgressBar")).resetProgress();
        ((ProgressBarComponent) componentManager.getComponent("RecordProgressBar")).updateMaxTime();

        // The icon URL and title follow the new item.
        updateMusicIcon(info, false);

        if (!TextUtils.isEmpty(recordModel.mBeatConfigPath)) {
            recordPresenter.parseBeatConfig()
                    .subscribe(config -> {
                        recordModel.mMusicBeatConfig = config;
                    }, error -> {
                        MLog.warn("MusicEntryComponent", "no beat config");
                    });
        } else {
            // Without a beat config path, any earlier config is cleared so it does not carry over
            // to this music.
            recordModel.mMusicBeatConfig = null;
        }
    }

    /**
     * Stores only a path that PathUtils accepts, and a blank name falls back to a fixed
     * placeholder. musicInfo and the icon URL are left unchanged.
     */
    public void setMusicPathAndName(String path, String musicName) {
        if (PathUtils.isValidPath(path)) {
            recordModel.mMusicPath = path;
            recordModel.mMusicName = TextUtils.isEmpty(musicName) ? "orginal music" : musicName;
            musicTitleView.setText(recordModel.mMusicName);
        }
    }

    @Override public String getComponentName() {
        return "MusicEntryComponent";
    }
}
