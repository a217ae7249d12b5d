/*
 * Runs the camera recording screen. onCreate injects routed extras, sends the user to a guide
 * screen when permissions are missing, and builds a RecordPresenter and a RecordModel whose
 * RecordComponentManager owns the UI components. initCamera starts the preview, and its callback
 * posts delayRunnable, which runs delayInit once to add components, set up the draft and apply
 * music, material and tag extras. Lifecycle and recorder callbacks are passed on to the component
 * manager, and draft saves go through RecordDraftController. Bus events and new intents re-apply
 * music, draft, tag and material data.
 */
package com.bi.minivideo.main.camera.record;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bi.baseapi.user.UserInfo;
import com.bi.basesdk.util.ActivityRegistry;
import com.yy.mobile.ui.utils.DimensUtils;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.utils.DebouncedClickListener;
import com.bi.minivideo.laucher.InitializeManager;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.launcher.NavigationIntentParser;
import com.bi.minivideo.expose.sticker.ExposeConfig;
import com.bi.minivideo.main.GuideRecordActivity;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.FromTypeHelper;
import com.bi.minivideo.main.camera.VideoRecordConstants;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.filter.FilterModel;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.RecordComponentManager;
import com.bi.minivideo.main.camera.record.component.filter.RecordFilterComponent;
import com.bi.minivideo.main.camera.record.component.capturebtn.CaptureBtnComponent;
import com.bi.minivideo.main.camera.record.component.filterguide.FilterGuideComponent;
import com.bi.minivideo.main.camera.record.component.focus.FocusComponent;
import com.bi.minivideo.main.camera.record.component.localvideo.LocalVideoComponent;
import com.bi.minivideo.main.camera.record.component.material.MaterialEntryComponent;
import com.bi.minivideo.main.camera.record.component.material.NewMaterialMvEntryComponent;
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent;
import com.bi.minivideo.main.camera.record.component.preview.RecordPreviewComponent;
import com.bi.minivideo.main.camera.record.component.progressbar.ProgressBarComponent;
import com.bi.minivideo.main.camera.record.component.shadow.ShadowComponent;
import com.bi.minivideo.main.camera.record.component.speedbar.SpeedBarComponent;
import com.bi.minivideo.main.camera.record.component.topbar.TopBarComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.draft.RecordDraftController;
import com.bi.minivideo.main.camera.record.event.NewSettingShowEvent;
import com.bi.minivideo.main.camera.record.event.OpenCameraFailEvent;
import com.bi.minivideo.main.camera.record.event.RecordStartEvent;
import com.bi.minivideo.main.camera.record.game.GameDataCache;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.game.http.BeatInfo;
import com.bi.musicstore.music.repo.PcmInfo;
import com.bi.minivideo.main.camera.record.game.event.AutoDownloadMusicEvent;
import com.bi.minivideo.main.camera.record.game.event.ExpressionClearedEvent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.IVideoRecordView;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.bi.minivideo.main.camera.record.recordhome.RecordHomeFragment;
import com.bi.minivideo.main.camera.record.recordhome.ResetImmersiveEvent;
import com.bi.minivideo.main.camera.record.setting.RecordNewSettingMenu;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.main.event.BeautyPanelEvent;
import com.bi.minivideo.main.event.FinishActivityEvent;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.bi.minivideo.ofdebug.OfDebugCmdLiveData;
import com.bi.minivideo.ofdebug.OfDebugManager;
import com.bi.minivideo.opt.DBChangeEvent;
import com.bi.minivideo.utils.ConfigUtil;
import com.bi.musicstore.music.MusicItem;
import com.bi.minivideo.main.music.core.MusicStoreCoreImpl;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.utils.HiidoReporter;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.ymrmodel.MediaSampleExtraInfo;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.rapidboot.RapidBoot;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import java.util.HashMap;
import java.util.Map;

import tv.athena.annotation.MessageBinding;

@Route(path = "/Record/Activity/")
public class RecordActivity extends BaseActivity implements IVideoRecordView, RecordProcessComponent.OnBaseRecordViewCallBack {

    private static final String TAG = "RecordActivity";

    /**
     * Request code for the local video picker opened by openLocalVideo; onActivityResult re-runs
     * initDraft when the picker returns.
     */
    private static final int REQUEST_CODE_LOCAL_VIDEO = 3;
    /**
     * Request code passed to the music store by handlePushToMusicStore; onActivityResult applies
     * any music result returned under it.
     */
    private static final int RESULT_CODE_MUSIC_STORE = 5;

    /**
     * Value of the record_from extra that onNewIntent checks before switching drafts, and only
     * when no music_info is present.
     */
    private static final String FROM_EDIT_DRAFT = "FROM_EDIT_DRAFT";

    /**
     * Key for the draft id in both the launch intent extras and the saved instance state.
     */
    private static final String KEY_DATA_DRAFT_ID = "KEY_DATA_DRAFT_ID";

    /**
     * ARouter.inject fills these fields in onCreate and again in onNewIntent. String fields absent
     * from the intent become null, while the two long fields keep their current value.
     */
    @Autowired(name = "materialId") String mMaterialId;
    @Autowired(name = "materialType") String mMaterialType;
    @Autowired(name = "materialIds") String mMaterialIds;
    @Autowired(name = "hashTag") long mHashTag = 0L;
    @Autowired(name = "musicTagId") String mMusicTagId;
    @Autowired(name = "musicTagLocalPath") String mMusicTagLocalPath;
    @Autowired(name = "musicTagLocalName") String mMusicTagLocalName;
    /**
     * Default until parseSourceFrom runs; parseSourceFrom replaces it with 33 whenever extPushId
     * is positive.
     */
    @Autowired(name = "source_from")
    String mSourceFrom = "99";
    /**
     * A positive value forces source 33 in parseSourceFrom and lets preloadFailShowGameList open
     * the game.
     */
    @Autowired(name = "ext_push_id")
    long extPushId = 0L;
    //是否有录音权限和相机权限
    private boolean hasPermissions;
    //草稿ID
    private long draftId = -1;
    //草稿控制器
    private RecordDraftController draftController;
    //录制过程的控制器 持有RecordModel 封装动作和状态
    private RecordProcessComponent recordProcessComponent;

    private RecordModel recordModel;
    private RecordPresenter presenter;
    //录制首页面的fragment
    private RecordHomeFragment recordHomeFragment;

    /**
     * Lets onResume skip presenter.onResume on the first call, because initCamera has only just
     * started the preview.
     */
    private boolean firstResume = true;
    //是否又挂起的初始化
    private boolean delayInitPending = true;
    //前置摄像头状态保存
    private boolean isFrontCamera = CommonPref.instance().getBoolean("pref_camera_front_state", true);
    //标记是否是通过音乐馆进入的
    private boolean fromMusicStore = false;

    /**
     * Root view of the recording UI; initDraft and removeHomeFragment make it visible.
     */
    private View recordContainer;

    /**
     * Posted from the preview-start callback in initCamera. It hides the surface background, which
     * onStop shows again, and runs delayInit only the first time.
     */
    private Runnable delayRunnable = () -> {
        recordModel.mSurfaceBgView.setVisibility(View.GONE);
        if (delayInitPending) {
            delayInit();
            delayInitPending = false;
        }
    };

    /**
     * 初始化各种组件，并递交给RecordComponentManager管理
     */
    private void initComponents() {
        // The components are registered before onComponentsReady, so the later getComponent
        // lookups by name in delayInit and the event handlers can find them.
        recordModel.recordComponentManager.addComponent(new MusicEntryComponent());
        recordModel.recordComponentManager.addComponent(new RecordGameComponent());
        recordModel.recordComponentManager.addComponent(new SpeedBarComponent());
        recordModel.recordComponentManager.addComponent(new ProgressBarComponent());
        recordModel.recordComponentManager.addComponent(new TopBarComponent());
        recordModel.recordComponentManager.addComponent(new RecordFilterComponent());
        recordModel.recordComponentManager.addComponent(new RecordPreviewComponent());
        recordModel.recordComponentManager.addComponent(new FocusComponent());
        recordModel.recordComponentManager.addComponent(new FilterGuideComponent());
        recordModel.recordComponentManager.addComponent(new CaptureBtnComponent());
        recordModel.recordComponentManager.addComponent(new ShadowComponent());
        recordModel.recordComponentManager.addComponent(new LocalVideoComponent());
        recordModel.recordComponentManager.addComponent(new MaterialEntryComponent());
        recordModel.recordComponentManager.addComponent(new NewMaterialMvEntryComponent());
        //所有组件
        recordModel.recordComponentManager.onComponentsReady();
    }

    /**
     * Each run creates a new save file name and a new RecordDraftController, then asks the
     * controller for a status for the current draftId. It runs from delayInit, after the local
     * video picker returns, and on a draft switch in onNewIntent.
     */
    private void initDraft() {
        MLog.info(TAG, "initDraft begin");
        // The file name has to exist before the controller's initDraft, which receives it.
        recordModel.mSaveVideoFileName = ConfigUtil.createVideoFileName();
        draftController = new RecordDraftController(recordModel, presenter);

        int status = draftController.initDraft(draftId, recordModel.mSaveVideoFileName);
        MLog.info(TAG, "initDraft DraftID: %s SaveFileName: %s Status: %s",
                draftId, recordModel.mSaveVideoFileName, status);

        // Status 0 calls finish() and returns, so the components below are not shown.
        // Status 2 takes the save path from CameraModel's draft id. Status 1 restores beauty,
        // topics and component state.
        if (status == 0) {
            finish();
            return;
        } else if (status == 2) {
            recordModel.mSaveVideoPath = draftController.getSaveVideoPath(CameraModel.getInstance().getDraftId());
        } else if (status == 1) {
            recordModel.shouldRecoverBeauty = true;

            TopicDataManager.INSTANCE.restoreTopicState(recordModel.mTopicNames);

            RecordComponentManager recordComponentManager = recordModel.recordComponentManager;
            if (recordComponentManager != null) {
                recordComponentManager.onRestore();
            }
        }

        // Runs for status 1, status 2 and any other value except 0.
        if (recordModel.recordComponentManager != null) {
            MLog.info(TAG, "initDraft end, show all component");
            recordModel.recordComponentManager.showAllComponents(true);
        }

        // The recording container stays hidden while a visible home fragment covers the screen;
        // removeHomeFragment shows it later.
        if (recordHomeFragment == null || !recordHomeFragment.isVisible()) {
            MLog.info(TAG, "recordContainer visible");
            recordContainer.setVisibility(View.VISIBLE);
        }
        MLog.info(TAG, "initDraft end");
    }

    /**
     * 设置滤镜
     */
    private void initCamera() {
        // Both filter paths come from resource strings and are written into shared statics, which
        // updateFilterName reads again later.
        VideoRecordConstants.sDefaultPath =
            BasicConfig.getInstance().getAppContext().getString(R.string.fillter_front);
        VideoRecordConstants.sTempPath =
            BasicConfig.getInstance().getAppContext().getString(R.string.fillter_back);
        //根据前后摄像头决定使用哪个滤镜
        recordModel.mFilterName = isFrontCamera ? VideoRecordConstants.sDefaultPath : VideoRecordConstants.sTempPath;
        //初始化相机设置
        presenter.initVideoRecord(recordModel.mPreviewGLSurfaceView, 24000000,
            30, VideoRecordConstants.getVideoWidth(),
            VideoRecordConstants.getVideoHeight(), isFrontCamera);
        // Speed and video flag are applied only after initVideoRecord has configured the recorder.
        presenter.setRecordSpeed(recordModel.mSpeed);
        presenter.setVideoFlag(true);
        // The recorder asks for extra info on each media sample. The one-argument form forwards to
        // the two-argument form, using the presenter's current record time.
        presenter.setMediaInfoRequireListener(new IMediaInfoRequireListener() {
            @Override
            public void onRequireMediaInfo(MediaSampleExtraInfo mediaSampleExtraInfo) {
                onRequireMediaInfo(mediaSampleExtraInfo, presenter.getRecordTime());
            }

            @Override
            public void onRequireMediaInfo(MediaSampleExtraInfo mediaSampleExtraInfo, long audioTime) {
                // check the rhythm
                if (recordModel.mMusicBeatConfig != null && audioTime > 0) {
                    // Beat and PCM lookups use the position in the music, not in the recording:
                    // with mMusicStartTime 5000 and audioTime 1200, both look up 6200. No rhythm
                    // value is set when there is no beat config or when audioTime is 0 or less.
                    BeatInfo info = recordModel.mMusicBeatConfig.findRhythmInfoBeat(recordModel.mMusicStartTime
                        + audioTime);
                    if (info != null) {
                        MLog.debug(TAG, "[audioTime:%d][quality:%f]", audioTime, info.quality);
                        mediaSampleExtraInfo.setRhythmQuality(info.quality);
                    }

                    PcmInfo pcmInfo = recordModel.mMusicBeatConfig.findRhythmInfoPcm(recordModel.mMusicStartTime
                        + audioTime);
                    if (pcmInfo != null) {
                        MLog.debug(TAG, "[audioTime:%d][strength_ratio:%f][smooth_strength_ratio:%f]", audioTime,
                            pcmInfo.strengthRatio, pcmInfo.smoothStrengthRatio);
                        mediaSampleExtraInfo.setRhythmStrengthRatio(pcmInfo.strengthRatio);
                        mediaSampleExtraInfo.setRhythmSmoothRatio(pcmInfo.smoothStrengthRatio);
                    }
                }
                // Runs for every sample, even when no beat config exists.
                fillRhythmFrequency(mediaSampleExtraInfo);
            }
        });

        // delayRunnable is posted rather than run inside the callback, so delayInit runs as its
        // own handler message after the callback returns.
        presenter.startPreview(() -> {
            getHandler().post(delayRunnable);
        });
    }

    /**
     * 设置录制过程的操作组件
     */
    private void initRecordProcess() {
        // Created during onCreate, ahead of the components added later in delayInit. It is
        // registered with the manager before init so the manager's lifecycle calls also reach it.
        recordProcessComponent = new RecordProcessComponent();
        recordModel.recordComponentManager.addComponent(recordProcessComponent);
        recordProcessComponent.init();
        //绑定
        recordProcessComponent.setCallBack(this);
        initCloseButton();
    }

    /**
     * 关闭按钮的点击处理
     */
    private void initCloseButton() {
        // Works like onBackPressed without the game and filter checks: report the event, save the
        // draft, then pass the back handling to recordProcessComponent.
        recordModel.mCloseRecordBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // An extra 800 ms guard on top of the debounced listener; a second tap inside that
                // window is ignored.
                if (CommonUtils.isFastClick(800)) {
                    return;
                }

                MLog.info("RecordHomeFragment", "closeclick mRecordProcessComponent = " + recordProcessComponent
                    + " mRecordDraftController = " + draftController + " "
                    + "recordModel.mBreakPoints=" + recordModel.mBreakPoints);
                HashMap<String, String> eventValue = new HashMap<>(2);
                eventValue.put("key1", "");
                eventValue.put("key2", "" + CameraModel.getInstance().getDraftId());
                // key2 carries the draft id from CameraModel, and key1 is always empty.
                HiidoReporter.INSTANCE.reportEvent("14101", "0024", eventValue);
                if (draftController != null) {
                    // The draft is updated before isFromDraft is read and handleBack runs.
                    draftController.updateDraft();
                }

                if (recordProcessComponent != null) {
                    boolean isFromDraft = false;
                    if (draftController != null) {
                        isFromDraft = draftController.isFromDraft();
                    }
                    //有草稿 或者非空 执行清除回退
                    recordProcessComponent.handleBack(isFromDraft);
                }
                RecordStatistic.reportEvent0016();
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    /**
     * Builds the material bundle from the routed fields only when the intent has none and both
     * materialId and materialType are set. onCreate's ensureMaterialBundle does the same step, so
     * this branch is skipped when that bundle is already present. Any bundle then passes its from
     * value to FromTypeHelper.
     */
    private void initBundleFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null && !TextUtils.isEmpty(mMaterialId) && !TextUtils.isEmpty(mMaterialType)) {
            bundle = new Bundle();
            bundle.putString("materialId", mMaterialId);
            bundle.putString("materialIds", mMaterialIds);
            // The stored materialType is always expression; the value of mMaterialType only
            // decides whether the bundle is built.
            bundle.putString("materialType", "expression");
            bundle.putString("resourceType", "0");
            intent.putExtra("bundle", bundle);
        }

        if (bundle != null) {
            FromTypeHelper.initFromType(bundle.getString("from"));
        }
    }

    /**
     * Music is applied here only when the intent carries music_info.
     */
    private void checkMusicInfo() {
        Intent intent = getIntent();
        Parcelable parcelableExtra = intent.getParcelableExtra("music_info");
        if (parcelableExtra != null) {
            applyMusicInfo(intent);
        }
    }

    /**
     * Runs in onCreate right after super.onCreate, so the material bundle is in the intent before
     * delayInit and initBundleFromIntent read it.
     */
    private void ensureMaterialBundle() {
        tv.athena.klog.api.KLog.info("RecordActivity", "mMaterialId==" + mMaterialId + " materialIds=" + mMaterialIds);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null && !TextUtils.isEmpty(mMaterialId) && !TextUtils.isEmpty(mMaterialType)) {
            bundle = new Bundle();
            bundle.putString("materialId", mMaterialId);
            bundle.putString("materialType", "expression");
            bundle.putString("materialIds", mMaterialIds);
            bundle.putString("resourceType", "0");
            intent.putExtra("bundle", bundle);
        }
    }

    /**
     * Re-reads model state after a new intent. The filter, top bar and music entry restore
     * themselves, and the game component re-runs its own onComponentsReady.
     */
    private void refreshOnNewIntent() {
        updateFilterName();
        updateTopBar();
        updateMusicEntry();
        updateGameComponent();
    }

    private void updateFilterName() {
        // isFacing 1 selects the front filter path and any other value selects the back path,
        // matching the front/back choice in initCamera.
        recordModel.mFilterName = recordModel.isFacing == 1 ? VideoRecordConstants.sDefaultPath
            : VideoRecordConstants.sTempPath;
        RecordComponent recordFilterComponent = recordModel.recordComponentManager
            .getComponent("RecordFilterComponent");
        if (recordFilterComponent != null && recordFilterComponent instanceof RecordFilterComponent) {
            ((RecordFilterComponent) recordFilterComponent).refreshFilter();
        }
    }

    /**
     * Does nothing when the intent has no extras. Otherwise it reads both hashtags into the model
     * and saves the draft.
     */
    private void initMaterialHashTag() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing hashTag gives 0, and a missing musicTagId gives an empty string rather
            // than null.
            recordModel.materialHashTag = intent.getLongExtra("hashTag", 0);
            if (intent.hasExtra("musicTagId")) {
                recordModel.musicHashTag = intent.getStringExtra("musicTagId");
            } else {
                recordModel.musicHashTag = "";
            }

            // draftController is null until initDraft runs, which is why delayInit calls this
            // method after initDraft.
            if (draftController != null) {
                draftController.saveDraft();
            }
        }
    }

    /**
     * Nine animators start together, and every area fades from 0 to 1. The setting area slides
     * down from 120 dp above, and the music, expression and capture areas slide up from 50, 50 and
     * 175 dp below. The capture area takes 260 ms and the others take 300 ms.
     */
    private void playEntranceAnimation() {
        if (recordModel != null) {
            ObjectAnimator progressbarFade = ObjectAnimator.ofFloat(recordModel.mRecordProgressbarArea, "alpha", 0f,
                1f).setDuration(300);

            ObjectAnimator settingAreaTrans = ObjectAnimator.ofFloat(recordModel.mRecordSettingArea, "translationY",
                -DimensUtils.dip2pixel(RecordActivity.this, 120), 0).setDuration(300);
            settingAreaTrans.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator settingAreaFade = ObjectAnimator.ofFloat(recordModel.mRecordSettingArea, "alpha", 0f,
                1f).setDuration(300);

            ObjectAnimator musicAreaTrans = ObjectAnimator.ofFloat(recordModel.mRecordMusicArea, "translationY",
                DimensUtils.dip2pixel(RecordActivity.this, 50), 0).setDuration(300);
            musicAreaTrans.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator musicAreaFade = ObjectAnimator.ofFloat(recordModel.mRecordMusicArea, "alpha", 0f,
                1f).setDuration(300);

            ObjectAnimator expressionAreaTrans = ObjectAnimator.ofFloat(recordModel.mRecordExpressionArea,
                "translationY", DimensUtils.dip2pixel(RecordActivity.this, 50), 0).setDuration(300);
            expressionAreaTrans.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator expressionAreaFade = ObjectAnimator.ofFloat(recordModel.mRecordExpressionArea, "alpha",
                0f, 1f).setDuration(300);

            ObjectAnimator saptureAreaTrans = ObjectAnimator.ofFloat(recordModel.mRecordCaptureArea, "translationY",
                DimensUtils.dip2pixel(RecordActivity.this, 175), 0).setDuration(260);
            saptureAreaTrans.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator saptureAreaFade = ObjectAnimator.ofFloat(recordModel.mRecordCaptureArea, "alpha",
                0f, 1f).setDuration(260);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(progressbarFade,
                settingAreaTrans, settingAreaFade,
                musicAreaTrans, musicAreaFade,
                expressionAreaTrans, expressionAreaFade,
                saptureAreaTrans, saptureAreaFade);
            animatorSet.start();
        }
    }

    /**
     * Acts only when the push flag is set. The store is opened with RESULT_CODE_MUSIC_STORE so its
     * result reaches the music branch of onActivityResult, and a missing store id is passed as -1.
     */
    private void handlePushToMusicStore() {
        Intent intent = getIntent();
        if (!intent.getBooleanExtra("start_from_push_notification_to_music_srore", false)) {
            return;
        }
        ActivityLauncher.openMusicStoreWithToken(this, RESULT_CODE_MUSIC_STORE, 15, "music_from_push",
            intent.getIntExtra("to_music_srore_id_extra", -1));
    }

    /**
     * Restores the top bar from the model; a component that is missing or of another type is
     * skipped.
     */
    private void updateTopBar() {
        RecordComponent topBarComponent = recordModel.recordComponentManager.getComponent("TopBarComponent");
        if (topBarComponent != null && topBarComponent instanceof TopBarComponent) {
            ((TopBarComponent) topBarComponent).onRestore();
        }
    }

    /**
     * 自动连接 OF debug
     */
    private void initOfDebug() {
        // Connects only when the switch and auto-connect flags are both on, an ip is stored and
        // OfDebugManager reports state 0.
        if (CommonPref.instance().getBoolean("conf_key_switch", false)) {
            String ip = CommonPref.instance().getString("conf_key_ip");
            if (CommonPref.instance().getBoolean("conf_auto_connect", false) && !"".equals(ip)
                    && OfDebugManager.INSTANCE.getConnectState() == 0) {
                // The observer is bound to this activity's lifecycle. Status 1 shows the connected
                // toast. Status 0 shows the failure toast and turns auto-connect off, so later
                // screens do not try again.
                OfDebugCmdLiveData.instance.observe(this, cmd -> {
                    if (cmd == null) {
                        return;
                    }
                    if (cmd.getStatus() == 1) {
                        showToast("OF debug \u5df2\u8fde\u63a5");
                    }
                    if (cmd.getStatus() == 0) {
                        showToast("OF debug \u8fde\u63a5\u5931\u8d25\uff0c\u5173\u95ed\u81ea\u52a8\u8fde\u63a5");
                        CommonPref.instance().putBoolean("conf_auto_connect", false);
                    }
                });
                // connect is called only after the observer is registered, so its status change
                // reaches that observer.
                runOnUiThread(() -> OfDebugManager.INSTANCE.connect(ip));
            }
        }
    }

    private void updateMusicEntry() {
        RecordComponent musicEntryComponent = recordModel.recordComponentManager.getComponent("MusicEntryComponent");
        if (musicEntryComponent != null && musicEntryComponent instanceof MusicEntryComponent) {
            ((MusicEntryComponent) musicEntryComponent).onRestore();
        }
    }

    /**
     * Calls the game component's own onComponentsReady, not the manager-wide one.
     */
    private void updateGameComponent() {
        RecordComponent recordGameComponent = recordModel.recordComponentManager.getComponent("RecordGameComponent");
        if (recordGameComponent != null && recordGameComponent instanceof RecordGameComponent) {
            ((RecordGameComponent) recordGameComponent).onComponentsReady();
        }
    }

    /**
     * Called from onPause when the activity is finishing and again from onDestroy, so it can run
     * twice. It removes the draft through the controller, destroys the components, and resets the
     * expression service and the from type.
     */
    private void releaseResources() {
        MLog.info(TAG, "deInit");
        if (draftController != null) {
            draftController.removeDraft();
        }
        RecordComponentManager recordComponentManager = recordModel.recordComponentManager;
        if (recordComponentManager != null) {
            recordComponentManager.onDestroy();
        }
        tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class).reset();
        FromTypeHelper.resetFromType();
    }

    /**
     * Runs the first time delayRunnable executes. isDestroyed exists only from API 17, so older
     * devices check isFinishing alone.
     */
    private void delayInit() {
        MLog.info(TAG, "Start delay Init");
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            // The order matters. Components come first because the music and tag steps look up
            // MusicEntryComponent. initDraft comes before initMaterialHashTag, whose draft save
            // needs the controller that initDraft creates.
            initComponents();
            checkMusicInfo();
            initBundleFromIntent();
            initDraft();
            initMaterialHashTag();
            handlePushToMusicStore();
            // Passing null makes handleMusicTag read the current intent.
            handleMusicTag(null);
            MLog.info(TAG, "Finish delay Init");
            return;
        }
        tv.athena.klog.api.KLog.info(TAG, "delayInit activity is finish");
    }

    /**
     * Acts only while the activity is active and the fragment is still attached under
     * tag_home_fragment; commitAllowingStateLoss avoids an exception if state was already saved.
     * It then swaps the home view for the recording container and plays the entrance animation.
     */
    private synchronized void removeHomeFragment() {
        if (isActive() && recordHomeFragment != null
                && getSupportFragmentManager().findFragmentByTag("tag_home_fragment") != null) {
            getSupportFragmentManager().beginTransaction().remove(recordHomeFragment).commitAllowingStateLoss();
            if (recordModel != null && recordModel.recordComponentManager != null) {
                recordModel.recordComponentManager.hideRecordHomeFragment();
            }
            recordHomeFragment = null;
            findViewById(R.id.record_home_fragment).setVisibility(View.GONE);
            recordContainer.setVisibility(View.VISIBLE);
            playEntranceAnimation();
        }
    }

    @Override
    public void backToHome() {
        finish();
    }

    /**
     * Every finish, including those from events and from initDraft status 0, uses the slide exit
     * and no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_exit_from_top);
        MLog.info(TAG, "by finished ??");
    }

    /**
     * Delegates to updateDraft, so nothing is saved before initDraft creates the controller.
     */
    @Override
    public void flushRecordModel() {
        updateDraft();
    }

    @Override
    public RecordModel getRecordModel() {
        return recordModel;
    }

    /**
     * Does nothing once the activity is finishing or destroyed; the destroyed check applies only
     * from API 17.
     */
    @Override
    public void onUIReady() {
        MLog.info(TAG, "onUIReady");

        if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        super.onUIReady();

        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onUIReady();
        }

        if (BasicConfig.getInstance().isDebuggable()) {
            InitializeManager.INSTANCE.prepareBlockCanary();
        }

        if (!isServiceInitialized()) {
            initializeService();
        }

        // Applies music_info from the current intent a second time, independently of
        // checkMusicInfo in delayInit; applyMusicInfo returns early when the extra is missing.
        applyMusicInfo(getIntent());
    }

    /**
     * A return from the local video picker re-runs initDraft for any result code. A music store
     * result applies the chosen music and removes the home fragment, but only when data is
     * non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LOCAL_VIDEO) {
            initDraft();
        } else if (requestCode == RESULT_CODE_MUSIC_STORE) {
            MLog.info(TAG, "onActivityResult RESULT_CODE_TO_MUSICSTORE");
            if (data != null) {
                applyMusicInfo(data);
                removeHomeFragment();
            }
        }
    }

    /**
     * Starts the auto-downloaded music at 0 ms for the event's duration. A null event, or an event
     * without a music item, is ignored.
     */
    @MessageBinding(scheduler = 2)
    public void onAutoDownloadMusicReady(AutoDownloadMusicEvent event) {
        if (event == null || event.musicItem == null) {
            return;
        }
        MusicEntryComponent musicEntry = (MusicEntryComponent) (recordModel.recordComponentManager
            .getComponent("MusicEntryComponent"));
        musicEntry.applyMusicSelection(event.musicItem, 0, event.duration);
    }

    /**
     * Back is consumed in this order: a running game is exited first, then the filter panel is
     * closed, then the draft is updated and the process component handles back. fromMusicStore is
     * cleared only when neither of the first two steps consumed the press.
     */
    @Override
    public void onBackPressed() {
        //先回退动作
        //处理游戏布局的动作有没有结束
        if (recordModel.recordComponentManager != null) {
            RecordComponent recordGameComponent = recordModel.recordComponentManager
                    .getComponent("RecordGameComponent");
            if (recordGameComponent instanceof RecordGameComponent
                    && ((RecordGameComponent) recordGameComponent).tryExitGame()) {
                return;
            }

            //隐藏滤镜
            RecordComponent filterComponent = recordModel.recordComponentManager
                    .getComponent("RecordFilterComponent");
            if (filterComponent instanceof RecordFilterComponent
                    && ((RecordFilterComponent) filterComponent).handleBackPressed()) {
                return;
            }
        }

        fromMusicStore = false;

        boolean isFromDraft = false;
        MLog.info(TAG, "onBackPressed mRecordProcessComponent=" + recordProcessComponent +
                " recordModel.mBreakPoints=" + recordModel.mBreakPoints);
        //专门处理草稿返回
        if (draftController != null) {
            draftController.updateDraft();
            isFromDraft = draftController.isFromDraft();
        }
        //处理录制返回
        if (recordProcessComponent != null) {
            recordProcessComponent.handleBack(isFromDraft);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        MLog.info(TAG, this + " onCreate() " + savedInstanceState);
        MLog.info(TAG, "isTask %s, taskid %s", isTaskRoot(), getTaskId());
        ActivityRegistry.getInstance().register(this);
        // Injection runs first so every @Autowired field is set before anything reads it. If
        // ARouter was not initialized, it is initialized with the application and injection is
        // retried once.
        try {
            //Preserving parameters
            ARouter.getInstance().inject(this);
        } catch (InitException e) {
            tv.athena.klog.api.KLog.error(TAG, "ARouter inject error, cause=%s, message=%s", e, e.getCause(), e.getMessage());
            ARouter.init(getApplication());
            ARouter.getInstance().inject(this);
        }
        String[] permissionList = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        hasPermissions = hasPermissions(permissionList);
        // finish() does not end onCreate, so the setup below returns before the camera starts
        // when permissions are missing. The guide screen receives a copy of this intent's extras and its link.
        if (!hasPermissions) {
            Intent intent = new Intent(RecordActivity.this, GuideRecordActivity.class);
            intent.replaceExtras(getIntent());
            intent.setData(getIntent().getData());
            RecordActivity.this.startActivity(intent);
            finish();
        }

        hideNavigationBar();

        setStatusBarColor(R.color.transparent);
        super.onCreate(savedInstanceState);

        // Puts the material bundle into the intent before the layout and components exist.
        ensureMaterialBundle();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View layout = getLayoutInflater().inflate(R.layout.activity_record1, null, false);
        setContentView(layout);

        recordContainer = layout.findViewById(R.id.record_container_lay);

        //初始化控制类
        presenter = new RecordPresenter(this, this);
        //初始化数据
        recordModel = new RecordModel();
        //绑定组件的管理类
        recordModel.recordComponentManager = new RecordComponentManager(recordModel, presenter, layout, this);
        // The model and manager are built even without permissions, so later lifecycle callbacks
        // find recordModel set; all camera and draft setup below is skipped.
        if (!hasPermissions) {
            return;
        }

        // Set up before the camera, so the record process and close button exist when the preview
        // starts.
        initRecordProcess();

        initCamera();

        // The intent's draft id comes first. The saved-state id is read only when the intent gave
        // none, meaning a negative value, as when the activity is recreated from saved state.
        if (getIntent().getExtras() != null) {
            draftId = getIntent().getExtras().getLong(KEY_DATA_DRAFT_ID, -1);
            MLog.info(TAG, "onCreate extras != null" + draftId);
        }

        if (savedInstanceState != null && draftId < 0) {
            draftId = savedInstanceState.getLong(KEY_DATA_DRAFT_ID, -1);
            MLog.info(TAG, "getdraftid from savetanceStates==" + draftId);
        }
        initOfDebug();

        // The game cache and the setting menu's shown flag are static, so each new recording
        // screen resets them.
        GameDataCache.reset();

        //记录是否从音乐馆进入的
        Parcelable musicItem = getIntent().getParcelableExtra("music_info");
        if (musicItem != null) {
            fromMusicStore = true;
        }

        RecordNewSettingMenu.hasShown = false;

        // The source is parsed before the entry event is reported with it as key1.
        parseSourceFrom(getIntent());
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("key1", mSourceFrom);
        HiidoReporter.INSTANCE.reportEvent("14101", "0008", eventValue);
        // The starting intent's link is routed as onNewIntent routes a later one; without the
        // permissions the guide hands it on to the recorder it opens.
        if (hasPermissions && savedInstanceState == null) {
            NavigationIntentParser.handlePushNotification(this, getIntent());
        }
        RapidBoot.sTicker.stop("RecordActivity onCreate");
    }

    /**
     * Points the controller at the new draft row id; the event is ignored before initDraft creates
     * the controller.
     */
    @MessageBinding
    public void onDBChange(DBChangeEvent event) {
        if (event != null){
            long newId = event.newDraft.id;
            if (draftController!=null){
                draftController.updateForNewDb(newId);
            }
        }
    }

    @Override
    public void onDeleteSegment() {
        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onDeleteSegment();
        }
    }


    @Override
    public void onDestroy() {
        MLog.info(TAG, "onDestroy()");

        if (delayRunnable != null && recordContainer != null) {
            tv.athena.klog.api.KLog.warn(TAG, "remove delayRunnable");
            recordContainer.removeCallbacks(delayRunnable);
        }

        releaseResources();
        super.onDestroy();
        // Clears the singleton current effect, which onRestart reapplies whenever it is non-null.
        FilterModel.getInstance().setCurrentEffect((LocalEffectItem) null);
    }

    @MessageBinding
    public void onFinishAcitivty(FinishActivityEvent event) {
        MLog.info(TAG, "Finish Record Activity!");
        finish();
    }

    @Override
    public void onInitVideoRecord(boolean ret) {
        //当开始相机操作之后，设置的回调
        recordModel.openCameraSucceed = ret;
    }

    /**
     * setIntent comes first, so inject and every later getIntent read the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        ARouter.getInstance().inject(this);
        MLog.info(TAG, this + " onNewIntent()  intent = " + intent);
        super.onNewIntent(intent);
        refreshOnNewIntent();
        NavigationIntentParser.handlePushNotification(this, intent);
        Parcelable parcelableExtra = intent.getParcelableExtra("music_info");
        if (parcelableExtra != null) {
            applyMusicInfo(intent);
        } else if (FROM_EDIT_DRAFT.equals(intent.getStringExtra("record_from"))) {
            long tempDraftId = intent.getLongExtra(KEY_DATA_DRAFT_ID, -1);
            // A switch needs a positive id that differs from the current one: draftId -1 with
            // tempDraftId 42 switches, but 42 with 42, or any id with 0, does not. Before the
            // controller exists, the id is only stored for initDraft to use. After that, the draft
            // is replaced only when hasDraft(draftId) is true.
            if (draftId != tempDraftId && tempDraftId > 0) {
                if (draftController == null) {
                    MLog.info(TAG, "Had Not init, " + "Draft Changed %s -> %s, Draft", draftId, tempDraftId);
                    draftId = tempDraftId;
                } else {
                    if (draftController.hasDraft(draftId)) {
                        MLog.info(TAG, "remove pre empty draft, reinit ", draftId, tempDraftId);
                        draftController.removeDraft();
                        draftId = tempDraftId;
                        initDraft();
                    } else {
                        MLog.info(TAG, "Cur Draft valid, Skip recover draft: %s", tempDraftId);
                    }
                }
            } else {
                MLog.info(TAG, "Draft NO Changed %s", draftId);
            }
        }

        // These run for every new intent, whichever branch above was taken, and the entry event is
        // reported again.
        parseSourceFrom(intent);
        handleMusicTag(intent);
        initMaterialHashTag();
        applyGameMaterial(intent);
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("key1", mSourceFrom);
        HiidoReporter.INSTANCE.reportEvent("14101", "0008", eventValue);
    }

    @Override
    public void onPause() {
        super.onPause();

        MLog.info(TAG, "onPause");

        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onPause();
        }

        // When finishing, resources are released here already, and onDestroy releases them again.
        if (this.isFinishing()) {
            MLog.info(TAG, "isFinishing()");
            releaseResources();
        }
    }

    /**
     * Record views are shown only when event.isShowWithAnim() returns false.
     */
    @MessageBinding(scheduler = 2)
    public void onRecordDialogsShow(BeautyPanelEvent event) {
        boolean noShowWithAnim = event.isShowWithAnim();
        MLog.info(TAG, "[onExpressionShow] showWithAnim = " + noShowWithAnim);
        if (!noShowWithAnim) {
            recordProcessComponent.showRecordViews();
        }
    }

    @Override
    public void onRecordError(int error) {
        MLog.error(TAG, "onRecordError : " + error);
    }

    /**
     * updateProgress receives the duration reported by the recorder; the progress bar is looked up
     * under RecordProgressBar.
     */
    @Override
    public void onRecordProgress(float duration) {
        MLog.debug(TAG, "onRecordProgress :" + duration);
        ProgressBarComponent progressBarComponent = (ProgressBarComponent) (recordModel.recordComponentManager
            .getComponent("RecordProgressBar"));
        progressBarComponent.updateProgress(duration);
    }

    /**
     * Switches the process UI to recording before notifying the other components.
     */
    @Override
    public void onRecordStart() {
        MLog.info(TAG, "onRecordStart ; captureState =" + presenter.getCaptureState());

        recordProcessComponent.startRecordUi();
        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onRecordStart();
        }
    }

    @Override
    public void onRecordStop() {
        MLog.debug(TAG, "onRecordStop");
        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onRecordStop();
        }
    }

    @MessageBinding
    public void onResetImmersiveStickyEvent(ResetImmersiveEvent event) {
        removeHomeFragment();
    }

    /**
     * Reapplies the effect stored in FilterModel when returning from a stop; nothing happens if
     * onDestroy cleared it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (FilterModel.getInstance().getCurrentEffect() != null) {
            presenter.getFilter().applyEffectItem(FilterModel.getInstance().getCurrentEffect());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.info(TAG, "onResume");
        com.ycloud.api.common.CommonConfig.reset();
        // Skipped on the first resume because initCamera started the preview during onCreate.
        if (!firstResume && presenter != null) {
            presenter.onResume();
        }

        firstResume = false;

        if (recordModel != null && recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onResume();
        }

        // The controller is told whether the home fragment is visible, which is false when no
        // fragment exists.
        if (draftController != null) {
            boolean isVisible = false;
            if (recordHomeFragment != null) {
                isVisible = recordHomeFragment.isVisible();
            }
            draftController.backToRecordState(isVisible);
        }

        // The entry event is reported only when no home fragment is showing.
        if (recordHomeFragment == null || getSupportFragmentManager().findFragmentByTag("tag_home_fragment") == null
                || getSupportFragmentManager().findFragmentByTag("tag_home_fragment").isHidden()) {
            //设置录制入口 有内部代码调用的入口事件
            String sourceFrom = getIntent().getStringExtra("jump_command_from");

            // Title mapping from jump_command_from: 2 or 3 gives 4, 1 gives 3, 4 gives 5, and
            // anything else, including null, gives 2. Arriving from the music store overrides the
            // result with 1.
            String title = "2";
            if ("2".equals(sourceFrom)) {
                title = "4";
            } else if ("3".equals(sourceFrom)) {
                title = "4";
            } else if ("1".equals(sourceFrom)) {
                title = "3";
            } else if ("4".equals(sourceFrom)) {
                title = "5";
            }

            if (fromMusicStore) {
                title = "1";
            }

            Bundle bundle = getIntent().getBundleExtra("bundle");
            // topic is null when the intent has no bundle.
            String topicName = bundle != null ? bundle.getString("topic") : null;
            RecordStatistic.reportEvent0001(title, topicName);
        }
    }

    /**
     * 保存草稿ID 防止被回收后丢失
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        tv.athena.klog.api.KLog.info(TAG, "onSaveInstanceStatue=====");
        // Only positive ids are saved, matching onCreate, which treats negative ids as no draft.
        if (draftController != null && draftController.getDraftId() > 0) {
            bundle.putLong(KEY_DATA_DRAFT_ID, draftController.getDraftId());
            tv.athena.klog.api.KLog.info(TAG, " save draftID=" + draftController.getDraftId() + " into bundle");
        }
    }

    /**
     * Re-hides the navigation bar and restores the transparent status bar when the new setting
     * menu shows.
     */
    @MessageBinding
    public void onSetingNewShowEvent(NewSettingShowEvent evt) {
        tv.athena.klog.api.KLog.info("peter", "onNewSettingMenuShow");
        hideNavigationBar();
        setStatusBarColor(R.color.transparent);
    }

    @Override
    protected void onStop() {
        MLog.info(TAG, "onStop");
        super.onStop();
        // The surface background covers the preview while the activity is stopped; delayRunnable
        // hides it when it runs.
        if (recordModel != null && recordModel.mSurfaceBgView != null) {
            recordModel.mSurfaceBgView.setVisibility(View.VISIBLE);
        }
        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied every time the window regains focus.
        if (hasFocus) {
            hideNavigationBar();
            setStatusBarColor(R.color.transparent);
        }
    }

    /**
     * Shows the denied dialog only below API 23, and only when the camera permission check fails.
     * On confirm, the screen finishes and opens this app's details page in system settings in a
     * new task; if that fails, the exception is only printed.
     */
    @MessageBinding
    public void openCameraFail(OpenCameraFailEvent event) {
        tv.athena.klog.api.KLog.info(TAG, " openCameraFail " + event);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !checkCameraPermission(true)) {
            showPermissionDeniedDialog(true, new ConfirmDialog.Builder.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                    try {
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(localIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Components prepare first, then RecordStartEvent is posted to the bus.
     */
    @Override
    public void preStartRecord() {
        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onPreStartRecord();
        }
        tv.athena.core.sly.Sly.Companion.postMessage(new RecordStartEvent());
    }

    /**
     * When a game expression is in use, a tempSelectedTabInEP above 0 becomes the selected tab.
     * The temp music path and volumes are copied into the live fields only once, because
     * mHasGameExpression is then set. Components are told last.
     */
    @Override
    public void preStopRecord() {
        if (tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class).isUsingGameExpression()) {
            if (recordModel.tempSelectedTabInEP > 0) {
                recordModel.selectedTabInEP = recordModel.tempSelectedTabInEP;
            }

            if (!recordModel.mHasGameExpression) {
                recordModel.mBackMusicPath = recordModel.mTempBackMusicPath;
                recordModel.mVoiceVolume = recordModel.mTempVoiceVolume;
                recordModel.mAudioVolume = recordModel.mTempAudioVolume;
                recordModel.mMusicVolume = recordModel.mTempMusicVolume;
                recordModel.mHasGameExpression = true;
            }
        }

        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onPreStopRecord();
        }
    }

    /**
     * Opens the game only when the activity was opened with a positive extPushId; otherwise the
     * event is ignored.
     */
    @MessageBinding
    public void preloadFailShowGameList(ExpressionClearedEvent e) {
        if (extPushId <= 0) {
            return;
        }

        RecordComponent component = recordModel.recordComponentManager
            .getComponent("RecordGameComponent");
        if (component instanceof RecordGameComponent) {
            ((RecordGameComponent) component).enterGame();
        }

    }

    @Override
    public void uiBeforeInitializeService() {
        super.uiBeforeInitializeService();
        MLog.debug(TAG, "uiBeforeInitializeService");
    }

    @Override
    public void recordFinish() {
        if (recordModel.recordComponentManager != null) {
            recordModel.recordComponentManager.onRecordFinish();
        }
    }

    @Override
    public void setCurrentShadowBitmap(Bitmap bitmap) {
        recordModel.mCurrentShadowBitmap = bitmap;
    }

    /**
     * 更新草稿
     */
    @Override
    public void updateDraft() {
        if (draftController != null) {
            draftController.updateDraft();
        }
    }

    /**
     * Ignored until initDraft creates the controller.
     */
    @Override
    public void updateRecordStatus(int status) {
        if (draftController != null) {
            draftController.updateRecordStatus(status);
        }
    }

    /**
     * Each user info change refreshes the process component's login state.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        super.onUserInfoChanged(userInfo);
        if (recordProcessComponent != null) {
            recordProcessComponent.refreshLoginState();
        }
    }

    /**
     * 应用音乐信息
     */
    private void applyMusicInfo(Intent intent) {
        // Both MusicInfo2 and MusicItem are accepted under the same key; MusicInfo2 is converted
        // first.
        Parcelable extra = intent.getParcelableExtra("music_info");
        // minivideo's own music store pages hand their MusicInfo2 under the same key.
        MusicItem musicItem = extra instanceof MusicInfo2 ? MusicStoreCoreImpl.toMusicItem((MusicInfo2) extra) : (MusicItem) extra;
        // A missing extra, or a conversion that gives null, leaves everything unchanged, so
        // fromMusicStore is set only when a music item exists.
        if (musicItem == null) {
            return;
        }

        recordModel.musicInfo = musicItem;
        // Start time and record duration default to 0 when absent.
        int startTime = intent.getIntExtra("music_start_time", 0);
        int recordDuration = intent.getIntExtra("music_record_duration", 0);
        RecordComponent musicEntryComponent = recordModel.recordComponentManager
            .getComponent("MusicEntryComponent");
        if (musicEntryComponent != null && musicEntryComponent instanceof MusicEntryComponent) {
            ((MusicEntryComponent) musicEntryComponent).applyMusicSelection(musicItem, startTime, recordDuration);
        }
        fromMusicStore = true;
    }

    /**
     * 更新游戏信息
     */
    private void applyGameMaterial(Intent intent) {
        // Needs at least one routed material field; the ids passed on come from the fields filled
        // by the last inject.
        if (TextUtils.isEmpty(mMaterialIds) && TextUtils.isEmpty(mMaterialId)) {
            return;
        }

        RecordComponent recordGameComponent = recordModel.recordComponentManager
            .getComponent("RecordGameComponent");
        if (recordGameComponent != null && recordGameComponent instanceof RecordGameComponent) {
            ((RecordGameComponent) recordGameComponent).updateGameParams(mMaterialId, mMaterialIds);
        }
    }

    /**
     * Reads source_from as a string and falls back to the int form when that read gives null, so
     * an int extra 5 becomes "5". A missing value ends as "99", and a positive extPushId overrides
     * the result with "33" before it is stored in ExposeConfig.
     */
    private void parseSourceFrom(Intent intent) {
        // Without the extra, mSourceFrom keeps its injected or earlier value.
        if (intent != null && intent.hasExtra("source_from")) {
            try {
                mSourceFrom = intent.getStringExtra("source_from");
                if (mSourceFrom == null) {
                    mSourceFrom = intent.getIntExtra("source_from", 99) + "";
                }
            } catch (Exception e) {
                try {
                    int from = intent.getIntExtra("source_from", 99);
                    mSourceFrom = from + "";
                } catch (Exception e1) {
                    tv.athena.klog.api.KLog.error(TAG, "intent ", e1);
                }
            }


        }
        tv.athena.klog.api.KLog.info("peter", "initFromIntent===" + mSourceFrom + " " + mHashTag
            + " " + mMusicTagId + " " + mMaterialIds + "  " + mMusicTagLocalPath);
        if (mSourceFrom == null) {
            mSourceFrom = "99";
        }
        if (extPushId > 0) {
            mSourceFrom = "33";
        }
        ExposeConfig.INSTANCE.setSourceFrom(mSourceFrom);
    }

    /**
     * 打开相册
     */
    public void openLocalVideo(boolean isMV) {
        // In MV mode, tab 1 is also preselected; the picker's result comes back under
        // REQUEST_CODE_LOCAL_VIDEO.
        Intent intent = new Intent(RecordActivity.this, VideoLocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_from_mv", isMV);
        if (isMV) {
            bundle.putInt("tab", 1);
        }
        intent.putExtra("key_record_extras", bundle);
        startActivityForResult(intent, REQUEST_CODE_LOCAL_VIDEO);
    }

    private void handleMusicTag(Intent intent) {
        // Uses the given intent, or the current one when it is null. Both musicTagId and
        // musicTagLocalPath must be non-empty, while the name may be missing. Any exception,
        // including a failed duration read, is printed and swallowed.
        try {
            if (intent == null) {
                intent = getIntent();
            }
            String path = intent.getStringExtra("musicTagLocalPath");
            String id = intent.getStringExtra("musicTagId");
            String name = intent.getStringExtra("musicTagLocalName");
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(path)) {
                RecordComponent musicEntryComponent = recordModel.recordComponentManager
                    .getComponent("MusicEntryComponent");
                if (musicEntryComponent != null && musicEntryComponent instanceof MusicEntryComponent) {
                    ((MusicEntryComponent) musicEntryComponent).setMusicPathAndName(path, name);
                }
                //更新最新的时间
                loadMusicDuration(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadMusicDuration(final String absPath) {
        // The retriever is released even when setDataSource throws, and that exception then
        // propagates to handleMusicTag.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration;
        try {
            mediaMetadataRetriever.setDataSource(absPath);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
        // A null or non-numeric duration throws NumberFormatException here, before any model field
        // changes.
        int musicDurationTmp = Integer.parseInt(duration);
        //更新最新的时间
        recordModel.mMusicDuration = musicDurationTmp;
        recordModel.musicInfoDuration = recordModel.mMusicDuration / 1000;
        // Music longer than 2000 ms and shorter than mCaptureMaxTimeMode caps recording at the
        // music's length: 15000 ms with a mode of 60000 gives 15000, and musicInfoDuration becomes
        // 15. A duration of 1500 ms, or one at or above the mode, keeps the mode.
        if (recordModel.mMusicDuration > 2000 && recordModel.mMusicDuration
                < recordModel.mCaptureMaxTimeMode) {
            recordModel.mCaptureMaxTime = recordModel.mMusicDuration;
        } else {
            recordModel.mCaptureMaxTime = recordModel.mCaptureMaxTimeMode;
        }
        // The progress bar reloads its max time only when it is registered.
        ProgressBarComponent progressBarComponent = (ProgressBarComponent) recordModel
                .recordComponentManager.getComponent("RecordProgressBar");
        if (null != progressBarComponent) {
            progressBarComponent.updateMaxTime();
        }
    }

    /**
     * 获取音波的频率
     */
    private void fillRhythmFrequency(MediaSampleExtraInfo mediaSampleExtraInfo) {
        if (presenter != null && mediaSampleExtraInfo != null) {
            // A 512-entry float buffer is handed to presenter.setFaceData and then copied into a
            // byte array of the same length for the sample.
            float[] data = new float[512];
            byte[] convertData = new byte[data.length];
            presenter.setFaceData(data, data.length);

            for (int i = 0; i < data.length; ++i) {
                // float 转为 byte
                byte targetValue = (byte) (int) (data[i] * 255f);
                if (targetValue >= Byte.MIN_VALUE && targetValue <= Byte.MAX_VALUE) {
                    convertData[i] = targetValue;
                }
            }

            mediaSampleExtraInfo.setRhythmFrequencyData(convertData);
        }
    }
}
