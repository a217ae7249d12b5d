/*
 * Runs a material-based video editor screen: it hosts a preview child fragment and a user-input
 * child fragment, loads the background video, music and extra audio tracks into the preview,
 * rebuilds one effect filter chain on it, and exports the result. onCreate reads the options into
 * an activity-scoped view model, and onViewCreated caches the preview container. onActivityCreated
 * finds both child fragments and runs initEditorIfSupported; the player's onPrepared callback then
 * applies the effect through startPreviewEffect. Every input change replays the audio and effect
 * setup through the listener set in setupInputFragment. audioRangeManager (filled during audio
 * setup) and gameDataMap (filled by effect callbacks) are read back when saveVideo exports.
 */
package com.yy.bi.videoeditor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.dralavo.commonutil.util.StringUtils2;
import com.ycloud.api.common.Logger;
import com.ycloud.api.process.AudioSplitter;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.common.CommonConfig;
import com.ycloud.facedetection.model.FaceDetectionData;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.ycloud.gpuimagefilter.utils.FilterParamKeys;
import com.ycloud.mediaprocess.VideoFilter;
import com.ycloud.ymrmodel.MediaSampleExtraInfo;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditBean;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.bean.VideoExportBean;
import com.yy.bi.videoeditor.callback.MediaCallback;
import com.yy.bi.videoeditor.export.ExportObserver;
import com.yy.bi.videoeditor.export.ExportVideoHandler;
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder;
import com.yy.bi.videoeditor.orangefilter.InputResourceHelper;
import com.yy.bi.videoeditor.orangefilter.OFEventCallBackManager;
import com.yy.bi.videoeditor.orangefilter.OFEventCallback;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.MultiMappingModel;
import com.yy.bi.videoeditor.pojo.uiinfo.MusicConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.EffectUtils;
import com.yy.bi.videoeditor.util.FaceDetectUtils;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.bi.videoeditor.utils.VeMiscUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

/**
 * 视频编辑控制
 */
public class VideoEditFragment extends VEBaseFragment implements MediaCallback, IVeBaseVideoHolder {
    private static final String TAG = "VideoEditFragment";

    /**
     * Bundle key shared by newInstance, which stores the options, and onCreate, which reads them
     * back; both must use this same key.
     */
    private static final String KEY_OPTIONS = "KEY_OPTIONS";

    /**
     * Obtained from a ViewModelProvider keyed on the host activity, so it outlives this fragment's
     * view and holds the options and the edit bean that every setup step reads.
     */
    private VideoEditViewModel viewModel;
    /**
     * Created only in startBackgroundVideo, so it stays null if the version check fails; saveVideo
     * then returns at once, and onResume treats a null handler as "not exporting".
     */
    private ExportVideoHandler exportHandler;

    /**
     * Container of the preview child, found in onViewCreated; used only to test whether the
     * preview is on screen.
     */
    private View previewView;
    /**
     * Looked up by tag in onActivityCreated; most methods dereference it without a null check, so
     * they must run after that lookup.
     */
    private VideoPreviewFragment previewFragment = null;
    private UserInputFragment userInputFragment;

    private Context appContext;
    private String exportPath;

    /**
     * 暂停时正在播放，恢复时需要继续播放
     */
    private boolean resumeAfterPause = false;

    /**
     * Optional host listener told about the initial input validity and asked to upgrade from the
     * version dialog.
     */
    private OnPreviewListener previewListener;

    /**
     * Set by the first onPrepared; onPause and onResume leave playback alone until the player has
     * prepared once.
     */
    private boolean previewReady = false;
    /**
     * Records each audio source with its start and end; setupVideoFilter clears it, background
     * music and resetMagicAudio add to it, and getSingleBgMusicPath reads it during export.
     */
    private final RangeList audioRangeManager = new RangeList();

    /**
     * Effect id text mapped to the last game data that effect reported; cleared whenever a new
     * effect callback is attached and handed to the export callback with the result.
     */
    private final Map<String, String> gameDataMap = new HashMap<>();

    /**
     * Returns the one audio source only when exactly one range exists, it starts at 0 and it ends
     * at or after the video. Example: background music added as 0..10000000 on a 15000 video gives
     * its path, but any magic audio track makes two ranges and yields "", which tells export to
     * use the mixed audio file instead.
     */
    private String getSingleBgMusicPath() {
        int videoDuration = previewFragment.getDuration();
        if (audioRangeManager.ranges.size() == 1) {
            RangeList.Range range = audioRangeManager.ranges.get(0);
            if ((range.start == 0) && (range.end >= videoDuration)) {
                return range.label;
            }
        }
        return "";
    }

    private final InputResourceHelper resourceHelper = new InputResourceHelper();

    /**
     * Flattens every user input into a list of paths: multi_image and multi_video beans add each
     * sub-item's path, other types add their single path, and beans with a null type are skipped.
     * The result is passed to the filter as its input resources.
     */
    private String collectInputPaths() {
        List<String> paths = new ArrayList<>();
        List<InputBean> beans = viewModel.getOptions().inputBeanList;
        for (InputBean bean : beans) {
            if (bean.type == null)
                continue;
            switch (bean.type) {
                case "multi_image":
                case "multi_video":
                    List<InputMultiBean> multiBeans = bean.getMultiPath();
                    for (InputMultiBean multiBean : multiBeans) {
                        paths.add(multiBean.path);
                    }
                    break;
                default:
                    paths.add(bean.path);
                    break;
            }
        }
        return resourceHelper.buildInputResources(viewModel.getOptions().inputResourcePath, paths, viewModel.getEditBean().faceDetectFiles);
    }

    /**
     * Builds the effect list in order: the single effect first, then each multi effect, all
     * resolved to absolute paths. startPreviewEffect uses index 0 as the main effect and, for
     * transition videos, index 1 as a second effect.
     */
    private List<String> collectEffectPaths() {
        List<String> paths = new ArrayList<>();
        if (!StringUtils2.isEmpty(viewModel.getOptions().videoInputBean.videoEffect)) {
            paths.add(viewModel.getResAbsolutePath(viewModel.getOptions().videoInputBean.videoEffect));
        }
        if (viewModel.getOptions().videoInputBean.multiVideoEffect != null) {
            for (String videoEffect : viewModel.getOptions().videoInputBean.multiVideoEffect) {
                paths.add(viewModel.getResAbsolutePath(videoEffect));
            }
        }
        // The input fragment's counts must already be set. The first mapping whose image and video
        // counts both match replaces the whole list with its one effect; with no match the list
        // built above is kept.
        if (viewModel.getEditBean().useEffectMapping) { //多视频且指定素材模板特效
            int imageCount = userInputFragment.getMultiImageCount();
            int videoCount = userInputFragment.getMultiVideoCount();
            for (MultiMappingModel model : viewModel.getEditBean().multiMapping) {
                if (model.imageCount == imageCount && model.videoCount == videoCount) {
                    paths.clear();
                    paths.add(viewModel.getResAbsolutePath(model.effectPath));
                    return paths;
                }
            }
        }
        return paths;
    }

    /**
     * Keeps only game-data events, keyed by the effect id as text, so a later event from the same
     * effect overwrites the earlier one.
     */
    private OFEventCallBackManager.OFEventCallBackListener gameDataListener = (currentEffect, type, data) -> {
        if (type == OFEventCallback.OFEventCallBack_OF_GAME_DATA) {
            gameDataMap.put("" + currentEffect, data);
        }
    };

    /**
     * 刷新编辑状态
     */
    private void refreshEditState() {
        viewModel.refreshEditState();
    }

    private void prepareEditor() {

        viewModel.prepare();

    }

    /**
     * Called from onPrepared; only templates that need frequency turn it on and register the
     * listener that feeds rhythm data into samples.
     */
    private void setupFrequencyListener(){
        if(viewModel.getEditBean().needFrequency){
            previewFragment.setNeedFrequency(true);
            previewFragment.setMediaInfoRequireListener(new FrequencyInfoListener());
        }
    }

    /**
     * Gives the player rhythm data: the one-argument callback forwards the current playback
     * position to the two-argument one, which logs it and fills the sample through fillRhythmData.
     */
    class FrequencyInfoListener implements IMediaInfoRequireListener {

        @Override
        public void onRequireMediaInfo(MediaSampleExtraInfo mediaSampleExtraInfo) {
            onRequireMediaInfo(mediaSampleExtraInfo, previewFragment.getCurrentVideoPosition());
        }

        @Override
        public void onRequireMediaInfo(MediaSampleExtraInfo mediaSampleExtraInfo, long l) {
            KLog.info(TAG, "sample deltaMS " + l);
            fillRhythmData(mediaSampleExtraInfo);
        }
    }

    /**
     * Does nothing if the effect engine version is too low, so no export handler or audio is set
     * up. Order matters: the view model prepares the edit bean before the background video and
     * audio read it. The input fragment is set up after the preview so it can get the video view.
     * Loop duration comes last because it reads counts from the input fragment.
     */
    private void initEditorIfSupported() {
        if (checkOrangeFilterVersion()) {
            prepareEditor();
            clearEffects();
            startBackgroundVideo();
            setupInputFragment();
            // Playback is started inside startBackgroundVideo, so non-autoplay options stop it
            // again here.
            if (!viewModel.getOptions().isAutoPlay) {
                stopPlayback();
            }
            refreshEditState();
            updateLoopDuration();
        }
    }

    /**
     * Pushes material info, inputs and the resource path into the input fragment and registers the
     * change listener. It then passes the preview's video view under "DATA_VIDEO_VIEW",
     * initialises the components and reports the initial validity without a toast. A
     * VideoEditException from any step skips the rest and is shown as a toast, counted and
     * reported.
     */
    private void setupInputFragment() {
        try {
            VideoEditOptions options = viewModel.getOptions();
            userInputFragment.setMaterialInfo(options.materialId, options.materialName);
            userInputFragment.setInputBeanList(options.inputBeanList);
            userInputFragment.setInputResourcePath(options.inputResourcePath);
            userInputFragment.createMediaPicker();
            userInputFragment.setUIChangedListener(new OnUIChangedListener() {
                @Override
                public void onChanged(@Nullable String materialVideoPath) {
                    Logger.init();
                    refreshEditState();
                    boolean changeBgSrc = false;
                    // A material video path is resolved against the resources; if the file exists
                    // it becomes the new source, otherwise a toast names the missing path and the
                    // current source stays.
                    if (!TextUtils.isEmpty(materialVideoPath)) {
                        String bgVideo = viewModel.getResAbsolutePath(materialVideoPath);
                        if (new File(bgVideo).exists()) {
                            viewModel.getEditBean().srcVideoPath = bgVideo;
                            previewFragment.setVideoPath(bgVideo);
                            changeBgSrc = true;
                        } else {
                            VeServices.getInstance().getToastSrv().showToast(getString(R.string.video_editor_video_no_find, materialVideoPath));
                        }
                    }
                    // Transition videos always reload the edit bean's source, so their effect
                    // restart is also skipped below.
                    if (viewModel.getEditBean().videoPlayInfo.type == VideoEditBean.VideoType.TRANSITION_VIDEO) {
                        previewFragment.setVideoPath(viewModel.getEditBean().srcVideoPath);
                        changeBgSrc = true;
                    }
                    // Rebuilds in dependency order: loop duration from the new input counts, then
                    // a cleared effect state, filter audio, and magic audio, whose ranges are
                    // added after setupVideoFilter clears them.
                    updateLoopDuration();
                    clearEffects();
                    setupVideoFilter();
                    resetMagicAudio();

                    // When the source was replaced, the direct restart is skipped; onPrepared
                    // re-applies the effect through startPreviewEffect. Test materials only
                    // restart or rewind without rebuilding the filter; normal materials rebuild it
                    // and auto-play.
                    if (!changeBgSrc) {
                        if (viewModel.getOptions().isTestMaterial) {
                            if (isScrollVisibleRect(new Rect())) {
                                pausePreview();
                                startPreview();
                            } else {
                                pausePreview();
                                seekPreview(0);
                            }
                        } else {
                            startPreviewEffect(true);
                        }
                    }
                }

                @Override
                public void preChanged() {
                    pausePreview();
                }
            });

            Map<String, Object> params = new HashMap<>();
            params.put("DATA_VIDEO_VIEW", previewFragment.getVideoView());
            userInputFragment.setParams(params);
            userInputFragment.initComponents();
            if (previewListener != null) {
                previewListener.onStartPreview(checkInput(false));
            }
        } catch (VideoEditException e) {
            e.printStackTrace();
            VeServices.getInstance().getToastSrv().showToast(e.getUiTips());
            VeServices.getInstance().getStatisticsSrv().onEvent("MaterialLocalVideoInputComponentFail", e.toString());
            VeServices.getInstance().getReportSrv().onReportEvent("素材本地化视频制作UI输入器操作", VeServices.getInstance().getMaterialName(), e.toString());
            VeServices.getInstance().getReportSrv().logException(e);
        }
    }

    /**
     * Turns Venus detection on and passes the model file list even when it is null or empty, which
     * only logs a warning; it is called only from the facemesh branch of startPreviewEffect.
     */
    private void initFaceDetectModels() {
        CommonConfig.getInstance().setVenusEnabled(true);
        String[] modelFiles = VeServices.getInstance().getVenusSrv().getVenusModelFiles();
        if (modelFiles == null || modelFiles.length <= 0) {
            KLog.warn(TAG, "initVenusFaceDetect() failed");
        }
        CommonConfig.getInstance().setVenusModelFiles(modelFiles);
    }

    /**
     * Sets up looping playback with this fragment as the video listener. Removing the listener
     * before adding it keeps repeated calls from registering it twice.
     */
    private void startBackgroundVideo() {
        Logger.init();

        exportHandler = new ExportVideoHandler(appContext);

        previewFragment.setLoopPlay(true);

        previewFragment.removeVideoListener(this);
        previewFragment.addVideoListener(this);
        previewFragment.setOnErrorListener(null);
        previewFragment.setAudioEnabled(true);

        //设置播放源
        String bgVideo = viewModel.getResAbsolutePath(viewModel.getOptions().videoInputBean.videoPath);
        viewModel.getEditBean().srcVideoPath = bgVideo;

        // A non-empty cover URL is given as the source path in place of the video file.
        String coverUrl = viewModel.getOptions().coverUrl;
        previewFragment.setSourcePath(TextUtils.isEmpty(coverUrl) ? bgVideo : coverUrl);
        KLog.info(TAG, "bgVideo = " + bgVideo);
        // A missing background file is only reported; the path is still set and playback started.
        if (!FileUtils2.fileExists(bgVideo)) {
            KLog.info(TAG, "bgVideo = is not exists");
            VideoEditException videoEditException =
                    new VideoEditException(getString(R.string.video_editor_bg_video_is_none_find), new Exception("bg video is not find!"));
            VeServices.getInstance().getReportSrv().onReportEvent("素材本地化视频制作", VeServices.getInstance().getMaterialName(), videoEditException.toString());
        }
        previewFragment.setVideoPath(bgVideo);
        previewFragment.start();

        // Audio is configured after start; setupVideoFilter clears the audio ranges first, so it
        // must run before resetMagicAudio adds its own.
        setupVideoFilter();
        resetMagicAudio();
    }

    private void clearEffects() {
        viewModel.clearEffects();
    }

    /**
     * Used after a cancelled or failed export. It resumes only when the preview is on screen and
     * not already playing, and errors are logged instead of thrown.
     */
    private void resumePreviewIfVisible() {
        if (isScrollVisibleRect(new Rect())) {
            try {
                if (!isPlaying()) {
                    resumePreview();
                }
            } catch (Exception e) {
                KLog.error(TAG, e.toString());
            }
        }
    }

    /**
     * Clears all recorded audio ranges and reuses the player's filter, creating one only when none
     * is attached. An existing background music file is set with both volume rates and recorded as
     * 0..10000000. A named but missing file only gets the volumes plus a toast and a report. An
     * empty path only gets the volumes.
     */
    private void setupVideoFilter() {
        audioRangeManager.clear();
        VideoFilter videoFilter = previewFragment.getVideoFilter();
        if (videoFilter == null) {
            videoFilter = new VideoFilter(appContext);
            previewFragment.setVideoFilter(videoFilter);

        }
        viewModel.initMusicInfo();
        String bgMusic = viewModel.getEditBean().bgMusicPath;

        if (!TextUtils.isEmpty(bgMusic)) {
            if (new File(bgMusic).exists()) {
                videoFilter.setBackgroundMusic(bgMusic, viewModel.getEditBean().bgVideoVolRate, viewModel.getEditBean().bgMusicVolRate, 0);
                previewFragment.setVideoFilter(videoFilter);
                audioRangeManager.addRange(bgMusic, 0, 10000000);
            } else {
                videoFilter.setBackgroundMusicVolume(viewModel.getEditBean().bgMusicVolRate);
                videoFilter.setVideoVolume(viewModel.getEditBean().bgVideoVolRate);
                previewFragment.setVideoFilter(videoFilter);

                VideoEditException videoEditException =
                        new VideoEditException(bgMusic + " 音乐文件不存在，请检查素材包", new Exception("bg music is not find!"));
                VeServices.getInstance().getToastSrv().showToast(videoEditException.getUiTips());
                VeServices.getInstance().getReportSrv().onReportEvent("素材本地化视频制作", VeServices.getInstance().getMaterialName(), videoEditException.toString());
            }
        } else {
            videoFilter.setBackgroundMusicVolume(viewModel.getEditBean().bgMusicVolRate);
            videoFilter.setVideoVolume(viewModel.getEditBean().bgVideoVolRate);
            previewFragment.setVideoFilter(videoFilter);

        }
    }


    /**
     * Only for mapped multi-input templates. Each mapping matching the current image and video
     * counts has its effect JSON read, and its "duration" (0 when absent, per optLong) becomes the
     * loop length and the edit bean's video duration. It does not stop at the first match, so a
     * later match overwrites; read errors are printed and leave the old values.
     */
    private void updateLoopDuration() {
        if (viewModel.getEditBean().useEffectMapping) { //多视频且指定素材模板特效
            int imageCount = userInputFragment.getMultiImageCount();
            int videoCount = userInputFragment.getMultiVideoCount();
            for (MultiMappingModel model : viewModel.getEditBean().multiMapping) {
                if (model.imageCount == imageCount && model.videoCount == videoCount) {
                    String effectPath = viewModel.getResAbsolutePath(model.effectPath);
                    try {
                        JSONObject jsonObject = EffectUtils.readJsonFile(effectPath);
                        long duration = jsonObject.optLong("duration");
                        previewFragment.setLoopDuration(duration);
                        viewModel.getEditBean().videoDuration = duration;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes every audio id added last time and empties the list, or creates it on first use. It
     * then adds one track per named music entry at its beginTime with its configured volume. Each
     * video entry with audio enabled has its audio split into a wav next to it and added at its
     * startTime. Any exception stops the remaining tracks and is reported.
     */
    private void resetMagicAudio() {
        try {
            if (viewModel.getEditBean().magicAudioIds != null) {
                for (Integer audioId : viewModel.getEditBean().magicAudioIds) {
                    previewFragment.removeAudio(audioId, true);
                }
                viewModel.getEditBean().magicAudioIds.clear();
            } else {
                viewModel.getEditBean().magicAudioIds = new ArrayList<>();
            }
            previewFragment.disableMagicAudioCache();
            UIInfoConf conf = viewModel.getUIInfoConf();
            if (conf != null && conf.musicConfig != null) {
                if (conf.musicConfig.musics != null && conf.musicConfig.musics.size() > 0) {
                    for (MusicConfig.MusicEffectConfig musicEffectCfg : conf.musicConfig.musics) {
                        if (musicEffectCfg.name != null && musicEffectCfg.name.length() > 0) {
                            String magicAudioPath = viewModel.getResAbsolutePath(musicEffectCfg.name);
                            int audioId = previewFragment.addAudioFileToPlay(magicAudioPath, 0L, 10000000L, false, musicEffectCfg.beginTime);
                            audioRangeManager.addRange(magicAudioPath, musicEffectCfg.beginTime, 10000000);
                            viewModel.getEditBean().magicAudioIds.add(audioId);
                            float magicAudioVolume = viewModel.getBgMusicVolume(musicEffectCfg.name);
                            previewFragment.setAudioVolume(audioId, magicAudioVolume);
                        }
                    }
                }
            }
            AudioSplitter mAudioSplitterHelper = new AudioSplitter();
            for (VideoEffectConfig videoEffectConfig : viewModel.getEditBean().videoPlayInfo.videoList) {
                if (videoEffectConfig.audioEnable) {
                    String originalFilePath = videoEffectConfig.videoPath;
                    File videoFile = new File(videoEffectConfig.videoPath);
                    String videoName = videoFile.getName();
                    // Example: "clip.mp4" becomes "clip<millis>.wav" and "clip.mov" becomes
                    // "clip.mov<millis>.wav", so each reset writes a new file instead of reusing
                    // the old one.
                    String audioFilePath = videoFile.getParent() + File.separator + (videoName.contains(".mp4")
                            ? videoName.replace(".mp4", System.currentTimeMillis() + ".wav")
                            : videoName + System.currentTimeMillis() + ".wav");
                    mAudioSplitterHelper.split(videoFile.getPath(), audioFilePath);
                    if (new File(audioFilePath).exists()) {
                        int audioId = previewFragment.addAudioFileToPlay(audioFilePath, 0L, 10000000L, false, videoEffectConfig.startTime);
                        audioRangeManager.addRange(audioFilePath, (int) videoEffectConfig.startTime, 10000000);
                        viewModel.getEditBean().magicAudioIds.add(audioId);
                        // Tracks extracted from user-supplied videos are set to 0.7 volume;
                        // template videos keep the player default.
                        if (viewModel.hasVideoInput(originalFilePath)) {
                            previewFragment.setAudioVolume(audioId, 0.7f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            String errorMessage = getString(R.string.video_editor_init_tts_fail);
            VideoEditException videoEditException = new VideoEditException(errorMessage, e.getMessage());
            VeServices.getInstance().getReportSrv().onReportEvent("素材本地化视频制作", VeServices.getInstance().getMaterialName(), "初始化音效失败，错误：" + videoEditException.toString());
            KLog.error(TAG, "resetMagicAudio Failed!", videoEditException);
        }
    }


    private void reportExportSuccess() {
        HashMap<String, String> map = new HashMap<>();
        map.put("material_name", VeServices.getInstance().getMaterialName());
        map.put("material_id", VeServices.getInstance().getMaterialId());
        map.put("from", "material_edit");
        VeServices.getInstance().getStatisticsSrv().onEvent("MaterialLocalVideoEditResultSuccess", map);
    }

    /**
     * Returns false until the input child has been found; otherwise the input fragment decides
     * whether it handles the touch.
     */
    public boolean checkTouchEvent(MotionEvent event) {
        if (userInputFragment == null) {
            return false;
        }
        return userInputFragment.checkTouchEvent(event);
    }

    @Override
    public boolean isPlaying() {
        return previewFragment.isPlaying();
    }

    @Override
    public void faceMeshAvatarLoaded() {
        cancelPendingLoading();
    }

    /**
     * True only when the container exists, part of it is visible on screen (the rect is filled as
     * a side effect) and the fragment itself is visible; callers pass a fresh Rect and ignore it.
     */
    @Override
    public boolean isScrollVisibleRect(Rect scrollBounds) {
        return previewView != null && previewView.getGlobalVisibleRect(scrollBounds) && isVisible();
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onRenderStart() {

    }

    @Override
    public void onProgress(long position, long duration) {
    }

    @Override
    public void onStopPlay() {

    }

    /**
     * The children are found by the tags declared in the inflated layout, and the casts require
     * those exact types. Watermark settings and preset input data are applied before the editor
     * setup that starts playback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        VideoEditOptions options = viewModel.getOptions();
        FragmentManager fragmentManager = getChildFragmentManager();
        previewFragment = (VideoPreviewFragment) fragmentManager.findFragmentByTag("video_preview_fragment");
        userInputFragment = (UserInputFragment) fragmentManager.findFragmentByTag("user_input_fragment");

        previewFragment.setWatermarkEnabled(options.disableControlButtons);
        previewFragment.setWatermarkVisible(options.isShowWaterMaterBtn, options.watermarkBtnListener);
        userInputFragment.setPresetInputData(options.presetInputData);

        initEditorIfSupported();
    }

    /**
     * Missing options throw at once. The options configure the shared VeServices singleton used
     * across the editor (factory class, material id and name), and the temp cache folder is
     * created before any export or extraction writes into it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        appContext = activity.getApplicationContext();


        Bundle arguments = getArguments();
        VideoEditOptions options = arguments == null ? null : (VideoEditOptions) arguments.getSerializable(KEY_OPTIONS);
        if (options == null) {
            throw new RuntimeException("VideoEditOptions can not be null");
        }

        Application application = activity.getApplication();
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        // Keyed on the activity, so a later fragment of the same activity gets this same view
        // model and its options.
        viewModel = new ViewModelProvider(activity, factory).get(VideoEditViewModel.class);

        viewModel.setOptions(options);

        VeServices.getInstance().setFactoryClass(options.serverFactoryClass);
        VeServices.getInstance().setMaterialId(options.materialId);
        VeServices.getInstance().setMaterialName(options.materialName);

        FileUtils2.ensureFolderExists(VeServices.getInstance().getCacheSrv().getTempCacheDir().getAbsolutePath());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_editor_video_edit_fragment, container, false);
    }

    /**
     * Stops any running export and detaches the input listener so it no longer calls into this
     * fragment, then resets the shared VeServices state set up in onCreate.
     */
    @Override
    public void onDestroy() {
        if (exportHandler != null) {
            exportHandler.dispose();
        }
        if (userInputFragment != null) {
            userInputFragment.setUIChangedListener(null);
        }

        VeServices.getInstance().reset();

        super.onDestroy();
    }

    /**
     * Remembers that playback was running so onResume can restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (previewReady) {
            if (isPlaying()) {
                pausePreview();
                resumeAfterPause = true;
            }
        }
    }

    /**
     * The frequency listener is registered before the effect is built, and previewReady lets
     * onPause and onResume act from now on.
     */
    @Override
    public void onPrepared() {
        setupFrequencyListener();
        previewReady = true;
        startPreviewEffect(true);
    }

    /**
     * Restarts playback if it was running at pause or the options ask for autoplay, but never
     * during an export; the remembered flag is cleared whenever the player was found stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (previewReady) {
            if (!isPlaying()) {
                if (resumeAfterPause || viewModel.getOptions().isAutoPlay) {
                    if (exportHandler == null || !exportHandler.isExporting()) {
                        startPlayback();
                    }
                }
                resumeAfterPause = false;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewView = view.findViewById(R.id.video_preview_fragment);
    }

    @Override
    public void pausePreview() {
        if (previewFragment != null) {
            previewFragment.pause();
        }
    }

    @Override
    public void resumePreview() {
        if (previewFragment != null) {
            previewFragment.resume();
        }
    }

    /**
     * Delegates to the player's reset; callers pause first and then call this to replay once an
     * effect or input has changed.
     */
    @Override
    public void startPreview() {
        if (previewFragment != null) {
            previewFragment.reset();
        }
    }

    /**
     * When the view model reports the version supported it returns true. Otherwise it reports the
     * failure and returns false, showing a dialog if an activity exists. Both buttons finish the
     * activity, and confirm first asks the listener to start an upgrade.
     */
    private boolean checkOrangeFilterVersion() {
        if (viewModel.isVersionSupported())
            return true;

        VideoEditException videoEditException = new VideoEditException(getString(R.string.video_editor_orange_filter_effect), new Exception("orange filter version is low to effect version"));
        VeServices.getInstance().getReportSrv().onReportEvent("素材本地化视频制作", VeServices.getInstance().getMaterialName(), videoEditException.toString());

        Activity activity = getActivity();
        if (activity == null)
            return false;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
        builder.setMessage(R.string.video_editor_orange_filter_version);
        builder.setNegativeButton(R.string.video_editor_cancel, (dialog, which) -> activity.finish());
        builder.setPositiveButton(R.string.video_editor_confirm, (dialog, which) -> {
            if (previewListener != null) {
                previewListener.onCallUpgrade();
            }

            activity.finish();
        });
        builder.show();
        return false;
    }


    /**
     * Resumes the preview when visible before disposing the export, so the player comes back even
     * if disposal stops the pipeline.
     */
    public void cancelSave() {
        KLog.info(TAG, "cancelSave");
        resumePreviewIfVisible();
        if (exportHandler != null) {
            exportHandler.dispose();
        }
    }

    public void startPlayback() {
        if (previewFragment != null) {
            previewFragment.start();
        }
    }

    public void stopPlayback() {
        if (previewFragment != null) {
            previewFragment.stop();
        }
    }

    /**
     * The options travel as a serializable argument, which onCreate requires to be present.
     */
    public static VideoEditFragment newInstance(VideoEditOptions options) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_OPTIONS, options);

        VideoEditFragment fragment = new VideoEditFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Synchronized so two rebuilds cannot interleave on the same filter wrapper. All filters are
     * removed first. With no wrapper, or no effect path after removal, it returns without touching
     * playback. Otherwise it takes one of three paths: transition video, modeling, or the default
     * single filter, and then sets playback from visibility.
     */
    private synchronized void startPreviewEffect(boolean isAutoPlayWithStart) {
        KLog.info(TAG, "startPreviewEffect isAutoPlayWithStart=%d", isAutoPlayWithStart ? 1 : 0);
        VideoFilterWrapper videoFilterWrapper = previewFragment.getVideoFilterWrapper();
        if (videoFilterWrapper == null) {
            return;
        }

        videoFilterWrapper.removeAllFilters();

        // The duration is read now and fixes the time ranges passed to the default-branch filters.
        int duration = previewFragment.getDuration();
        List<String> effectFiles = collectEffectPaths();

        if (effectFiles.size() <= 0) {
            return;
        }

        final String effectPath = effectFiles.get(0);

        VideoEditBean.VideoType videoType = viewModel.getEditBean().videoPlayInfo.type;
        // Transition mode: filter type 23 gets the main effect, the first configured video file
        // and the transition parameters. A second effect path adds a second filter with the input
        // resources and facemesh paths: type 8 when frequency is needed, else 14.
        if (videoType == VideoEditBean.VideoType.TRANSITION_VIDEO) {
            Logger.setTransitionMode(true);
            Map<Integer, Object> processParams = new HashMap<>();
            processParams.put(1, effectPath);
            List<VideoEffectConfig> videos = viewModel.getEditBean().videoConfig.videos;
            if (videos.size() > 0) {
                processParams.put(128, viewModel.getResAbsolutePath(videos.get(0).filePath));
            }
            putTransitionParams(processParams);
            int effectId = videoFilterWrapper.addFilter(23, "-1");
            videoFilterWrapper.updateFilterParams(effectId, processParams);
            if (effectFiles.size() > 1) {
                String debugEffectPath = effectFiles.get(1);
                Map<Integer, Object> faceDetectParams = new HashMap<>();
                faceDetectParams.put(1, debugEffectPath);

                Map<String, Object> algoMap = new HashMap<>();
                Map<String, Object> effectParams = new HashMap<>();
                effectParams.put(FilterParamKeys.START_TIME, 0L);
                effectParams.put(FilterParamKeys.INPUT_RESOURCES, collectInputPaths());

                if (viewModel.getEditBean().facemeshConfig != null) {
                    FaceMeshConfig faceMeshConfig = viewModel.getEditBean().facemeshConfig;
                    effectParams.put("key_face_mesh_avatar_imagepath", viewModel.getResAbsolutePath(faceMeshConfig.avatarImagePath));
                    effectParams.put("key_face_mesh_avatar_modelpath", viewModel.getResAbsolutePath(faceMeshConfig.avatarModelPath));
                    effectParams.put("key_face_mesh_avatar_outputfile", viewModel.getResAbsolutePath(faceMeshConfig.avatarOutputFile));
                }

                faceDetectParams.put(64, new long[]{0L, 999999L});

                faceDetectParams.put(2, algoMap);
                faceDetectParams.put(8, effectParams);
                effectId = viewModel.getEditBean().needFrequency ? videoFilterWrapper.addFilter(8, "-1") : videoFilterWrapper.addFilter(14, "-1");
                videoFilterWrapper.updateFilterParams(effectId, faceDetectParams);
            }
        } else if (viewModel.getEditBean().needModeling) {
            KLog.info(TAG, "startPreviewEffect needModeling");
            // Only a rebuild that auto-plays sets up modeling; a rebuild without auto-play leaves
            // the chain empty. The loading shown here is cancelled by faceMeshAvatarLoaded.
            if(isAutoPlayWithStart) {
                showLoadingDelayed(0, null);
                int effectId = videoFilterWrapper.addFilter(8, "-1");
                Map<String, Object> effectParams = new HashMap<>();
                File movedSrc = new File(viewModel.getResAbsolutePath("avatar.jpg"));
                // The millisecond timestamp gives each run a new avatar file in the input resource
                // folder. A failed copy is only logged and the path is still passed on.
                String movedDst = String.format(Locale.US, "%s%savatar%d.jpg", viewModel.getOptions().inputResourcePath, File.separator, System.currentTimeMillis());
                try {
                    FileUtils2.copyFile(movedSrc.getPath(), movedDst);
                } catch (IOException e) {
                    KLog.error(TAG, "startPreviewEffect copyFile failed.", e);
                }
                effectParams.put("mFaceMeshAvatarImagePath", movedDst);
                effectParams.put("mFaceMeshAvatarModelPath", viewModel.getOptions().inputResourcePath + "/model/fitfacemesh");

                File cacheDir = FileUtils2.getDiskCacheDir(appContext);

                File tempOutFile = new File(String.format(Locale.US, "%s%s%s", cacheDir.getPath(), File.separator, "avataroutfile"));

                // The output folder in the disk cache has its direct entries and then itself
                // deleted, and is recreated empty so results from a previous run cannot be read
                // back.
                if (tempOutFile.exists()) {
                    File[] files = tempOutFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            FileUtils2.deleteFile(file);
                        }
                    }
                    FileUtils2.deleteFile(tempOutFile);
                }

                tempOutFile.mkdirs();

                effectParams.put("mFaceMeshAvatarOutPutFile", tempOutFile + File.separator + "out");

                Map<Integer, Object> effectParamsFinal = new HashMap<>();
                effectParamsFinal.put(1, effectPath);
                effectParamsFinal.put(8, effectParams);
                videoFilterWrapper.updateFilterParams(effectId, effectParamsFinal);
            }
        } else {
            // Default path: every listed random parameter gets the same factor from 0 to 99. For
            // example, Math.random() returning 0.427 sets each one to 42.
            Map<Integer, Object> processParams = new HashMap<>();
            processParams.put(1, effectPath);
            Map<String, Object> effectParams = new HashMap<>();
            List<String> effectParamNames = viewModel.getEditBean().randomFilterParams;
            if (effectParamNames.size() > 0) {
                KLog.info(TAG, " load randomFilterParam:" + effectParamNames);
                int factor = (int) (Math.random() * 100);
                for (String param : effectParamNames) {
                    effectParams.put(param, factor);
                }
            }

            // Filter type 20 unless a branch below changes it; the first matching branch wins.
            int effectId = 20;
            Map<String, Object> effectParamsFinal = new HashMap<>();

            if (!TextUtils.isEmpty(viewModel.getEditBean().faceDetectFile)) {
                // The resource path and the file name are joined with nothing between them. A file
                // that cannot be parsed is left out of the parameters.
                String facePath = String.format(Locale.US, "%s%s", viewModel.getOptions().inputResourcePath, viewModel.getEditBean().faceDetectFile);
                FaceDetectionData faceDetection = FaceDetectUtils.parseFaceDetectFile(facePath);
                if (faceDetection != null) {
                    effectParamsFinal.put(FilterParamKeys.FACE_DETECTION_DATA, faceDetection);
                }
            }

            List<VideoEffectConfig> videoList = viewModel.getEditBean().videoPlayInfo.videoList;
            // Branch results: merged video gives type 21 with the video list as JSON; a non-empty
            // video list keeps 20 with that JSON; frequency gives 8 with the duration; face
            // detection keeps 20 with "[]". Otherwise no facemesh gives 14 with the range [0,
            // duration], and facemesh gives 8 with the duration and the model paths.
            if (videoType == VideoEditBean.VideoType.MERGED_VIDEO) { //多视频
                processParams.put(64, new Gson().toJson(videoList));
                effectId = 21;
            } else if (videoType == VideoEditBean.VideoType.VIDEO_LIST && videoList.size() > 0) { //多视频合并
                processParams.put(64, new Gson().toJson(videoList));
            } else if (viewModel.getEditBean().needFrequency) { //节奏感应
                processParams.put(64, duration);
                effectId = 8;
            } else if (!TextUtils.isEmpty(viewModel.getEditBean().faceDetectFile) || viewModel.getEditBean().faceDetectFiles.size() > 0) { //人脸检测
                processParams.put(64, new Gson().toJson(new ArrayList<>()));
            } else if (viewModel.getEditBean().facemeshConfig == null) { //普通特效
                processParams.put(64, new long[]{0L, duration});
                effectId = 14;
            } else if (viewModel.getEditBean().facemeshConfig != null) { //facemesh
                initFaceDetectModels();
                processParams.put(64, duration);
                FaceMeshConfig faceMeshConfig = viewModel.getEditBean().facemeshConfig;
                effectParamsFinal.put("key_face_mesh_avatar_imagepath", viewModel.getResAbsolutePath(faceMeshConfig.avatarImagePath));
                effectParamsFinal.put("key_face_mesh_avatar_modelpath", viewModel.getResAbsolutePath(faceMeshConfig.avatarModelPath));
                effectParamsFinal.put("key_face_mesh_avatar_outputfile", viewModel.getResAbsolutePath(faceMeshConfig.avatarOutputFile));
                effectId = 8;
            }
            processParams.put(2, effectParams);

            effectParamsFinal.put(FilterParamKeys.START_TIME, 0L);
            effectParamsFinal.put(FilterParamKeys.INPUT_RESOURCES, collectInputPaths());
            processParams.put(8, effectParamsFinal);

            // addFilter returns the id actually used. The callback is attached before the
            // parameters are sent so the callback manager travels inside them.
            effectId = videoFilterWrapper.addFilter(effectId, "-1");
            attachEffectCallback(effectId, processParams);
            videoFilterWrapper.updateFilterParams(effectId, processParams);
        }

        // On screen with auto-play, the preview restarts from the reset. Off screen, it pauses and
        // rewinds to 0 for auto-play. On screen without auto-play, playback is left as it was.
        if (isScrollVisibleRect(new Rect())) {
            if (isAutoPlayWithStart) {
                pausePreview();
                startPreview();
            }
        } else {
            pausePreview();
            if (isAutoPlayWithStart) {
                seekPreview(0);
            }
        }
    }

    /**
     * The player fills 512 floats, which are scaled into bytes. For example, 0.5 becomes 127
     * (127.5 truncated) and 1.0 becomes 255, stored as the signed byte -1, so readers must treat
     * the bytes as unsigned.
     */
    public void fillRhythmData(MediaSampleExtraInfo msampleExtraInfo) {
        if (previewFragment == null || msampleExtraInfo == null)
            return;

        float[] rhythms = new float[512];
        byte[] frequency = new byte[rhythms.length];
        previewFragment.setFaceRect(rhythms, 512);
        // 频谱值 0~1 转为 0~255
        for (int i = 0; i < rhythms.length; i++) {
            frequency[i] = (byte) (rhythms[i] * 255);
        }
        msampleExtraInfo.setRhythmFrequencyData(frequency);
    }

    // 监听特效回传的游戏数据，导出时随结果返回
    private void attachEffectCallback(int effectID, Map<Integer, Object> processParams) {
        OFEventCallBackManager callBackManager = new OFEventCallBackManager();
        callBackManager.setEffectID(effectID);
        callBackManager.setListener(gameDataListener);
        processParams.put(16, callBackManager);
        gameDataMap.clear();
    }

    /**
     * Puts the compositor JSON under key 32, then builds {"gl_functions":[...]} under key 512.
     * Each transition's shader is read from its path or, when that is empty, from its resolved
     * name.
     */
    private void putTransitionParams(Map<Integer, Object> processParams) {
        String compositor = viewModel.getEditBean().videoConfig.getCompositorJson(viewModel.getOptions().inputResourcePath);
        processParams.put(32, compositor);
        KLog.info(TAG, "transitionJson = " + compositor);
        JSONArray shaderArray = new JSONArray();
        JSONObject shaderSetting = new JSONObject();
        try {
            List<VideoConfig.GLTransition> cfgList = viewModel.getEditBean().videoConfig.transitions;
            for (int i = 0; i < cfgList.size(); i++) {
                VideoConfig.GLTransition glTransitionConfig = cfgList.get(i);
                String glsl = glTransitionConfig.path;
                if (null == glsl || glsl.isEmpty()) {
                    glsl = viewModel.getResAbsolutePath(glTransitionConfig.name);
                }
                String shaderCode = FileUtils2.readAsString(glsl);
                if (!StringUtils2.isEmpty(shaderCode)) {
                    // Stored at the transition's own index; an empty shader leaves a null slot,
                    // which org.json pads, so indexes stay aligned with the transition list.
                    shaderArray.put(i, shaderCode);
                }
            }
            shaderSetting.put("gl_functions", shaderArray);

            processParams.put(512, shaderSetting.toString());

        } catch (JSONException ex) {
            KLog.warn(TAG, "videoTransitionSetting crash " + ex.toString());
        }
    }

    /**
     * False before the input child exists; otherwise the input fragment validates every input,
     * showing a toast on failure only when asked.
     */
    public boolean checkInput(boolean hasToast) {
        if (userInputFragment == null)
            return false;

        return userInputFragment.validateAll(hasToast);
    }

    public void seekPreview(int progress) {
        if (previewFragment != null) {
            previewFragment.seekTo(progress);
        }
    }

    /**
     * Validates with toasts and needs the export handler from startBackgroundVideo. It stops
     * repeat rendering and deletes the previous export, so only the latest file is kept. The new
     * path appends a timestamp and ".mp4" directly to outputVideoPath, which must therefore end
     * with a separator.
     */
    public void saveVideo(boolean isUseWaterMarker, ExportObserver<String> callback) {
        if (!checkInput(true) || exportHandler == null) {
            return;
        }
        if (previewFragment != null) {
            previewFragment.stopRepeatRender();
        }
        deleteFileAt(exportPath);
        VideoExportBean videoExportBean = new VideoExportBean();
        FileUtils2.ensureFolderExists(viewModel.getOptions().outputVideoPath);

        exportPath = viewModel.getOptions().outputVideoPath + VeMiscUtils.formatCurrentTime() + ".mp4";
        videoExportBean.dstPath = exportPath;
        videoExportBean.videoDuration = previewFragment.getDuration();
        videoExportBean.videoEditBean = viewModel.getEditBean();
        // A watermark flag of 1 is set only on request; the user id only when positive, and the
        // bitrate only when output options exist.
        if (isUseWaterMarker) {
            videoExportBean.watermark = 1;
        }

        long uid = VeServices.getInstance().getUserInfoSrv().getUid();
        if (uid > 0) {
            videoExportBean.userId = uid;
        }

        if(viewModel.getOptions().videoOutputBean != null){
            videoExportBean.setVideoBitrate(viewModel.getOptions().videoOutputBean.bps);
        }

        // Wraps the caller's observer. A successful result is forwarded as "" when null, together
        // with the gameDataMap instance, and success is reported even with no callback.
        ExportObserver<String> waitObserver = new ExportObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onResult(String data) {
                if (callback != null) {
                    callback.onResultWithExtras(data != null ? data : "", gameDataMap);
                }

                reportExportSuccess();
            }

            // A failed export restarts the visible preview before forwarding the error and
            // reporting it.
            @Override
            public void onFailure(Throwable th) {
                KLog.error(TAG, "saveVideo onFailure", th);
                //导出失败，播放器需要重新启动
                resumePreviewIfVisible();
                if (callback != null) {
                    callback.onFailure(th);
                }
                VeServices.getInstance().getStatisticsSrv().onEvent("MaterialLocalVideoEditResultFail", viewModel.getOptions().materialName);
                VeServices.getInstance().getReportSrv().onReportEvent("素材本地化视频制作", VeServices.getInstance().getMaterialName(), "生成视频失败，错误：" + th.toString());
            }

            @Override
            public void onProgressPercent(int percent) {
                if (callback != null) {
                    callback.onProgressPercent(percent);
                }
            }
        };
        KLog.info(TAG, "saveVideo videoExportBean=%s", videoExportBean.toString());
        // The audio callback runs when export handles audio. A single full-length background track
        // goes straight into the edit bean; otherwise the preview's mixed audio file is used,
        // unless the preview is gone or detached.
        exportHandler.export(previewFragment.getVideoFilterWrapper(), videoExportBean, waitObserver,new ExportVideoHandler.ProcessAudioFileCallback() {
            @Override
            public void onProcessAudioFile(VideoExportBean videoExportBean) {
                String bgMusicPath = getSingleBgMusicPath();
                if (bgMusicPath.length() > 0) {
                    // 只有一段与视频等长的背景音乐时，直接传给底层处理
                    KLog.info(TAG, "close mix audio, use background music");
                    videoExportBean.videoEditBean.bgMusicPath = bgMusicPath;
                } else {
                    if (previewFragment == null || previewFragment.isDetached() || videoExportBean == null)
                        return;
                    videoExportBean.magicAudioFilePath = previewFragment.getAudioFilePath();
                }
            }
        });
    }


    /**
     * No-op for a null or empty path, as on the first export, when exportPath has not been set.
     */
    private void deleteFileAt(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        FileUtils2.deleteFile(file);
    }
}
