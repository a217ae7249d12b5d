/*
 * Connects a camera recording view to a video recording engine and to that engine's filter
 * session. initVideoRecord builds the engine once, attaches the record, audio, error and camera
 * listeners, and fetches the filter session. The engine's start and stop callbacks are posted to
 * the main thread, where the recording flag changes and the view is told. Beauty,
 * thin-face/big-eye, sticker and music effects are filters in the shared session, tracked by
 * integer ids where -1 means absent, and their intensities are mirrored into the view's
 * RecordModel. initVideoRecord must run before the effect methods. onDestroy releases the engine
 * and drops pending main-thread tasks.
 */
package com.bi.minivideo.main.camera.record.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.bi.minivideo.main.camera.filter.VideoFilterPresenter;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.bi.minivideo.utils.ConfigUtil;
import com.bi.utils.DeviceCapability;
import com.google.common.io.Files;
import com.ycloud.api.common.CommonConfig;
import com.ycloud.api.config.AspectRatioType;
import com.ycloud.api.config.ResolutionType;
import com.ycloud.api.videorecord.CameraDataUtils;
import com.ycloud.api.videorecord.IMediaInfoRequireListener;
import com.ycloud.api.videorecord.IVideoPreviewListener;
import com.ycloud.api.videorecord.IVideoRecordListener;
import com.ycloud.api.videorecord.VideoRecord;
import com.ycloud.api.videorecord.VideoSurfaceView;
import com.ycloud.facedetection.IFaceDetectionListener;
import com.ycloud.gpuimagefilter.filter.FilterSessionWrapper;
import com.ycloud.gpuimagefilter.filter.MaskVideoFilter;
import com.ycloud.gpuimagefilter.utils.FilterConstants;
import com.ycloud.gpuimagefilter.utils.QueryRequireSkillListener;
import com.ycloud.mediarecord.VideoRecordException;
import com.yy.bi.videoeditor.orangefilter.OFEventCallBackManager;
import com.yy.bi.videoeditor.orangefilter.OrangeFilterValue;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.rapidboot.RapidBoot;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import tv.athena.core.axis.Axis;
import tv.athena.klog.api.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPresenter extends BasePresenter<IVideoRecordView> implements IVideoRecordPresenter {
    private VideoRecord videoRecord = null;
    private FilterSessionWrapper filterSession;

    /**
     * Plain integer state. The constructor sets it to 6, startRecord sets 2 and pauseRecord sets
     * 3. pauseRecord returns early when it already holds 3.
     */
    private int captureState;

    private VideoFilterPresenter filter;

    private Context context;
    private RecordAudioListener audioRecordListener;

    private IVideoRecordView view;
    /**
     * Sequence value attached to every sticker event. It is post-incremented, so the first event
     * carries 0. It rises even when the event is dropped because no matching filter exists, and it
     * wraps after Integer.MAX_VALUE.
     */
    private int eventCounter = 0;
    /**
     * The managers are kept so that the music filter can be rebuilt with its own manager when a
     * sticker effect is applied later.
     */
    private OFEventCallBackManager effectCallBackManager;
    private OFEventCallBackManager musicCallBackManager;
    /**
     * Written only by the start and stop tasks on the main thread. It stops onRecordStart or
     * onRecordStop from firing twice for the same transition.
     */
    private boolean recording = false;

    /**
     * These paths are resolved under the app's internal files directory when the presenter is
     * constructed. BasicConfig's app context must already be set at that point.
     */
    private String beautyFilePath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath()
            + "/beautyFilter/effect0.ofeffect";
    private String thinFaceFilePath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath()
            + "/thinface//myeffect.ofeffect";

    private String frontFilterPath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath()
            + "/filter/front/myeffect.ofeffect";
    private String backFilterPath = BasicConfig.getInstance().getAppContext().getFilesDir().getPath()
            + "/filter/back/myeffect.ofeffect";

    /**
     * Bound to the main looper, so the view's start and stop callbacks run on the UI thread
     * whatever thread the engine reports from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Defaults used by the snapshot methods until initVideoRecord overwrites them with the size it
     * is given.
     */
    private int previewWidth = 544;
    private int previewHeight = 960;

    /**
     * A repeated start post while already recording is ignored, so the view gets one onRecordStart
     * per transition.
     */
    private Runnable startRecordTask = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                return;
            }
            recording = true;
            view.onRecordStart();
        }
    };

    /**
     * Runs only if a start was seen. After notifying the view it also flushes the record model, so
     * the model is saved after every completed segment.
     */
    private Runnable stopRecordTask = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            recording = false;
            view.onRecordStop();
            view.flushRecordModel();
        }
    };

    /**
     * Only successful starts and stops are posted. A failed start or stop is logged and leaves the
     * recording flag unchanged. Progress is forwarded to the view directly, on the engine's
     * thread, without going through mainHandler.
     */
    private IVideoRecordListener recordListener = new IVideoRecordListener() {
        @Override
        public void onProgress(float progress) {
            view.onRecordProgress(progress);
        }

        @Override
        public void onStart(boolean success) {
            MLog.info("RecordPresenter", "onStart: " + success);
            if (success) {
                mainHandler.post(startRecordTask);
            }
        }

        @Override
        public void onStop(boolean success) {
            MLog.info("RecordPresenter", "onStop: " + success + "; this =" + this);
            if (success) {
                mainHandler.post(stopRecordTask);
            }
        }
    };

    /**
     * -1 means no beauty filter exists in the session. The two maps are reused across updates: key
     * 1 holds the effect file and key 2 holds the opacity map.
     */
    private int beautyEffectId = -1;
    private Map<Integer, Object> beautyParams = new ArrayMap<>();
    private Map<String, Object> beautyOpacityParams = new ArrayMap<>();

    /**
     * One filter serves both the thin-face and big-eye controls. thinFaceValues keeps both
     * intensities, so every update sends the pair together and neither value is lost.
     */
    private int thinFaceEffectId = -1;
    private Map<Integer, Object> thinFaceParams = new ArrayMap<>();
    private Map<String, Object> thinFaceValues = new ArrayMap<>();

    /**
     * The ids are -1 while absent. The types start at 0 and become 22 or 8 once an effect is
     * applied. musicPath keeps the last music effect file so that filter can be re-added later.
     */
    private int stickerEffectId = -1;
    private int stickerEffectType = 0;
    private int musicEffectId = -1;
    private int musicEffectType = 0;
    private String musicPath = "";

    /**
     * Asks the view on every call, so all model reads and writes go to whatever model the view
     * currently holds.
     */
    private RecordModel getRecordModel() {
        return view.getRecordModel();
    }

    public RecordPresenter(Context context, IVideoRecordView view) {
        this.context = context;
        this.view = view;
        setCaptureState(6);
    }

    /**
     * The view comes from the constructor, so attaching and detaching leave the presenter's state
     * unchanged.
     */
    @Override
    public void attachView(IVideoRecordView view) {
    }

    @Override
    public void detachView() {
    }

    public float getFilterIntensity() {
        return filter.getIntensity();
    }

    public VideoFilterPresenter getFilter() {
        return filter;
    }

    @Override
    public int getCaptureState() {
        MLog.info("RecordPresenter", "getCaptureState = " + captureState);
        return captureState;
    }

    @Override
    public int getCurCamera() {
        // Returns 1 for front and 0 for back. A known facing from the engine wins. Before
        // initVideoRecord, or while the facing is unknown, the saved preference decides, and it
        // defaults to front, so a fresh install gets 1.
        CameraDataUtils.CameraFacing facing = CameraDataUtils.CameraFacing.FacingUnknown;
        if (videoRecord != null) {
            facing = videoRecord.getCameraFacing();
            if (facing != CameraDataUtils.CameraFacing.FacingUnknown) {
                return (facing == CameraDataUtils.CameraFacing.FacingFront) ? 1 : 0;
            }
        }
        // without a known facing, fall back to the saved preference
        return CommonPref.instance().getBoolean
                ("pref_camera_front_state", true) ? 1 : 0;
    }

    @Override
    public FilterSessionWrapper getFilterSessionWrapper() {
        return filterSession;
    }

    @Override
    public boolean getRecordState() {
        // Reports false once the engine is gone, for example after onDestroy, even if the
        // recording flag was left true.
        if (videoRecord == null) {
            MLog.info("RecordPresenter", "getRecordState mVideoRecord =" + videoRecord);
            return false;
        }
        MLog.info("RecordPresenter", "getRecordState() isRecording = " + recording);
        return recording;
    }

    /**
     * A type-22 sticker effect takes precedence over a type-22 music effect. Type-8 effects never
     * count here, so -1 comes back even when such filters exist.
     */
    public int getStickerEffectId() {
        if (stickerEffectType == 22) {
            return stickerEffectId;
        } else if (musicEffectType == 22) {
            return musicEffectId;
        }
        return -1;
    }

    public float getThinFace() {
        return getRecordModel().mThinFace;
    }

    @Override
    public void initVideoRecord(VideoSurfaceView videoGLView, int surfaceWidth, int surfaceHeight, int height, int width, boolean isFrontFacing) {
        RapidBoot.sTicker.start("initVideoRecord");
        if (videoRecord == null) {
            // Engine-wide configuration is initialised before the first VideoRecord is
            // constructed.
            CommonConfig.init();

            KLog.info("RecordPresenter", "record size=" + width + "x" + height);
            if (DeviceCapability.supports720p()) {
                KLog.info("RecordPresenter", "record 720p");
                videoRecord = new VideoRecord(context, videoGLView, ResolutionType.R720P);
            } else {
                KLog.info("RecordPresenter", "record 576p");
                videoRecord = new VideoRecord(context, videoGLView, ResolutionType.R576X1024);
            }
            videoRecord.setRecordListener(recordListener);
            audioRecordListener = new RecordAudioListener();
            videoRecord.setAudioRecordListener(audioRecordListener);

            videoRecord.setMediaRecordErrorListener(new RecordExceptionListener());
            videoRecord.setCameraEventCallback(new RecordCameraEventCallback());

            ConfigUtil.initRecordConfig();
        }
        RapidBoot.sTicker.stop("initVideoRecord");
        // Read after the engine is guaranteed to exist. Every effect method depends on this
        // session, and most of them do nothing while it is null.
        filterSession = videoRecord.getRecordFilterSessionWrapper();

        // Kept for takePreviewSnapshot and takeOriginalPreviewSnapshot, which capture at this
        // size.
        previewWidth = width;
        previewHeight = height;

        RapidBoot.sTicker.start("onInitVideoRecord");
        videoRecord.setVideoSize(width,height);
        videoRecord.setYyVersion(VersionUtil.getLocalName(context));
        CameraDataUtils.CameraFacing facing = isFrontFacing ? CameraDataUtils.CameraFacing.FacingFront : CameraDataUtils.CameraFacing.FacingBack;
        videoRecord.setCameraFacing(facing);

        view.onInitVideoRecord(true);
        RapidBoot.sTicker.stop("onInitVideoRecord");
    }

    public VideoRecord getVideoRecord() {
        return videoRecord;
    }

    public void prepareVideoRecord()
    {
        if (videoRecord != null)
        {
            videoRecord.prepare();
        }
    }
    /**
     * Picks the back-camera LUT only when getCurCamera returns 0, and the front LUT otherwise.
     * setFilter must have been called first, because filter is used without a null check.
     */
    public void resetFilter() {
        String filterPath = frontFilterPath;
        if (getCurCamera() == 0) {
            filterPath = backFilterPath;
        }

        MLog.info("RecordPresenter", "resetFilter : " + filterPath);

        filter.applyLuts(filterPath, "", 1f, false);
    }

    public void flushFilterSession() {
        if (filterSession != null) {
            filterSession.flush();
        }
    }

    /**
     * Turns the video flag off and re-enables audio before the engine is released. Listeners and
     * the blur callback are detached before release. After this, getRecordState returns false and
     * the engine setters do nothing.
     */
    @Override
    public void onDestroy() {
        MLog.info("RecordPresenter", "onDestroy");
        setVideoFlag(false);

        if (videoRecord != null) {
            setEnableAudioRecord(true);
            recordListener = null;
            audioRecordListener = null;
            videoRecord.setRecordListener(null);
            videoRecord.setAudioRecordListener(null);
            videoRecord.setBlurBitmapCallBack(null);
            videoRecord.release();
            videoRecord = null;
        }

        if (mainHandler != null) {
            // Drops any queued start or stop task, so the view is not called back after
            // destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onEnterBackground() {

    }

    public void onEnterForeground() {

    }

    @Override
    public void onPause() {
        if (videoRecord != null) {
            videoRecord.onPause();
        }
    }

    /**
     * A VideoRecordException from resuming is logged and swallowed. onPause has no equivalent
     * handling.
     */
    @Override
    public void onResume() {
        try {
            if (videoRecord != null) {
                MLog.info("RecordPresenter", "onResume");
                videoRecord.onResume();
            }
        } catch (VideoRecordException e) {
            MLog.error("RecordPresenter", "jdoe-record onResume() error:", e);
        }

    }

    /**
     * Reads the music id and beat config path from the current record model at call time, and
     * returns the repository's observable without subscribing to it.
     */
    @Override
    public io.reactivex.Observable<MusicBeatConfig> parseBeatConfig() {
        return MusicDataRepository.getInstance()
                .getMusicBeatConfig(getRecordModel().mMusicId,
                        getRecordModel().mBeatConfigPath);

    }

    /**
     * Returns true when already paused (state 3) or when there is no engine. Returns false only
     * when the engine exists but recording has not started. Example: state 2 with recording true
     * pauses the engine, sets state 3 and returns true.
     */
    @Override
    public boolean pauseRecord() {
        MLog.info("RecordPresenter",
                "jdoe-record pauseRecord() mCaptureState = " + captureState + " mVideoRecord = " + videoRecord);
        if (captureState == 3 || videoRecord == null) {
            return true;
        }
        MLog.info("RecordPresenter", "recordPresenter pauseRecord" + getRecordState());
        if (getRecordState()) {
            videoRecord.pauseRecord();
            setCaptureState(3);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each event is sent as a map with keys 64 (the event), 32 (fixed at 1) and 128 (the counter).
     * The expression type chooses the sticker or the music filter, and the event is dropped when
     * that id is -1. filterSession is used unchecked, so initVideoRecord must have run.
     */
    public void sendStickerEvent(int event, GroupExpandJson.ExpressionType expressionType) {
        Map<Integer, Object> map = new HashMap<>();
        map.put(64, event);
        map.put(32, 1);
        map.put(128, eventCounter++);
        if (expressionType == GroupExpandJson.ExpressionType.EFFECT) {
            if (stickerEffectId > -1) {
                filterSession.updateFilterParams(stickerEffectId, map);
            }
        } else if (expressionType == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            if (musicEffectId > -1) {
                filterSession.updateFilterParams(musicEffectId, map);
            }
        }

    }

    public float getBeautyIntensity() {
        return getRecordModel().mBeautyIntensity;
    }

    @Override
    public void setCaptureState(int captureState) {
        MLog.info("RecordPresenter", "setCaptureState = " + captureState);
        this.captureState = captureState;
    }

    public void setVideoScale(float scale) {
        if (videoRecord != null) {
            videoRecord.setVideoScale(scale);
        }
    }

    @Override
    public void setEnableAudioRecord(boolean enable) {
        if (videoRecord != null) {
            MLog.debug("RecordPresenter", "setEnableAudioRecord =" + enable);
            videoRecord.setEnableAudioRecord(enable);
        }
    }

    @Override
    public void setFaceDetectionListener(IFaceDetectionListener l) {
        if (videoRecord != null) {
            videoRecord.setFaceDetectionListener(l);
        }
    }

    @Override
    public void setFlashMode(CameraDataUtils.FlashMode flashMode) {
        if (videoRecord != null) {
            videoRecord.setFlashMode(flashMode);
        }
    }

    @Override
    public void setMediaInfoRequireListener(IMediaInfoRequireListener l) {
        if (videoRecord != null) {
            videoRecord.setMediaInfoRequireListener(l);
        }
    }

    /**
     * Enabling adds the filter only if it is absent, with opacity 0.6 and model intensity 0.6.
     * Enabling while the filter exists keeps the current intensity. Disabling removes the filter
     * and zeroes the model. Without a session the model is left unchanged too.
     */
    public void setBeautyEffect(boolean enable) {
        MLog.info("RecordPresenter", "setBeautyEffect : " + enable);
        if (filterSession != null) {
            if (enable) {
                if (beautyEffectId == -1) {
                    beautyEffectId = filterSession
                            .addFilter(8, "-1");
                    beautyOpacityParams.put("0:Opacity", 0.6f);
                    beautyParams.put(1, beautyFilePath);
                    beautyParams.put(2, beautyOpacityParams);
                    filterSession.updateFilterParams(beautyEffectId, beautyParams);
                    getRecordModel().mBeautyIntensity = 0.6f;
                }
            } else {
                if (beautyEffectId != -1) {
                    filterSession.removeFilter(beautyEffectId);
                    beautyEffectId = -1;
                    getRecordModel().mBeautyIntensity = 0.0f;
                }
            }
        }
    }

    public void setBeautyIntensity(float intensity) {
        KLog.debug("RecordPresenter", "setBeautyIntensity, intensity = %f", intensity);
        // The comparison happens before clamping. For example, with a model value of 1.0, a
        // request of 1.5 passes this check, clamps to 1.0 and is sent again.
        if (getRecordModel().mBeautyIntensity == intensity) {
            return;
        }

        // Adds a beauty filter if none exists, then clamps the value to [0, 1]. Example: 1.4
        // becomes 1.0 and is sent as opacity 1.0. A value of exactly 0 removes the filter instead
        // of sending zero opacity.
        if (filterSession != null) {
            if (beautyEffectId < 0) {
                KLog.debug("RecordPresenter", "setBeautyIntensity, add beauty effect");
                beautyEffectId = filterSession.addFilter(8, "-1");
            }

            if (intensity < 0) {
                intensity = 0f;
            } else if (intensity > 1.0f) {
                intensity = 1.0f;
            }
            getRecordModel().mBeautyIntensity = intensity;
            if (intensity != 0.0f) {
                beautyOpacityParams.put("0:Opacity", intensity);
                beautyParams.put(1, beautyFilePath);
                beautyParams.put(2, beautyOpacityParams);
                filterSession.updateFilterParams(beautyEffectId, beautyParams);
            } else {
                if (beautyEffectId != -1) {
                    filterSession.removeFilter(beautyEffectId);
                    beautyEffectId = -1;
                }
            }
        } else {
            KLog.error("RecordPresenter", "setBeautyIntensity, mFilterSession is null", "");
        }
    }

    /**
     * The path is ignored, with only a debug log, when no engine exists yet.
     */
    @Override
    public void setRecordOutputFile(String filePath) {
        MLog.debug("RecordPresenter", "[combine_log] setRecordOutputFile =" + filePath);
        if (videoRecord == null) {
            MLog.debug("RecordPresenter", "[combine_log] mVideoRecord = null");
            return;
        }
        videoRecord.setOutputPath(filePath);
    }

    @Override
    public void setRecordSpeed(float recordSpeed) {
        if (videoRecord != null) {
            videoRecord.setRecordSpeed(recordSpeed);
        }
    }

    /**
     * When enabled, each blurred bitmap the engine produces goes to the view. Disabling clears the
     * engine callback.
     */
    @Override
    public void setShadow(boolean shadow) {
        if (videoRecord != null) {
            if (shadow) {
                videoRecord.setBlurBitmapCallBack(bitmap -> {
                    view.setCurrentShadowBitmap(bitmap);
                });
            } else {
                videoRecord.setBlurBitmapCallBack(null);
            }
        }
    }

    /**
     * Stores the path in the record model, then branches. An empty path removes the filter of the
     * given type and keeps the new manager. Otherwise the effect file is resolved, and the filter
     * type is 22 if a merged video is ready and 8 if not. The filter is recreated when its type
     * changes, then receives the file and manager. Finally the sticker filter's required skills
     * are queried.
     */
    @Override
    public void setStickerEffectFilePath(String sticker, GroupExpandJson.ExpressionType type, OFEventCallBackManager eventCallBackManager) {
        if (filterSession == null) {
            return;
        }
        if (getRecordModel() != null) {
            getRecordModel().mExpressionPath = sticker;
        }

        if (StringUtils.isEmpty(sticker)) {
            KLog.info("RecordPresenter", "begin to force clear effect= " + type);
            if (type == GroupExpandJson.ExpressionType.EFFECT) {
                if (stickerEffectId > -1) {
                    KLog.info("RecordPresenter", "force clear StickerEffect= " + stickerEffectId);
                    filterSession.removeFilter(stickerEffectId);
                }
                stickerEffectId = -1;
                // The manager is replaced even while clearing, so the next non-empty call for this
                // type starts from it.
                effectCallBackManager = eventCallBackManager;
            } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                if (musicEffectId > -1) {
                    KLog.info("RecordPresenter", "force clear StickerEffect= " + musicEffectId);
                    filterSession.removeFilter(musicEffectId);
                }
                musicEffectId = -1;
                musicPath = "";
                musicCallBackManager = eventCallBackManager;
            }
        } else {
            KLog.info("RecordPresenter", "add StickerEffect= ");
            // Returns an empty string when nothing is found. isMergedVideoReady then reports
            // false, which selects type 8.
            String effectFile = findEffectFile(sticker);

            // an effect with a ready merged video uses filter type 22, any other effect type 8
            if (type == GroupExpandJson.ExpressionType.EFFECT) {
                // A change of type removes the old filter and resets the id, so a filter of the
                // new type is added below. On the first call the type is 0, so one of these
                // branches always runs.
                if (isMergedVideoReady(effectFile) && stickerEffectType != 22) {
                    filterSession.removeFilter(stickerEffectId);
                    stickerEffectId = -1;
                    stickerEffectType = 22;
                } else if (!isMergedVideoReady(effectFile) && stickerEffectType != 8) {
                    filterSession.removeFilter(stickerEffectId);
                    stickerEffectId = -1;
                    stickerEffectType = 8;
                }

                if (stickerEffectId < 0) {
                    stickerEffectId = filterSession.addFilter(stickerEffectType, "-1");
                }

                // The passed manager must be non-null here, because it is given the effect id
                // straight away.
                effectCallBackManager = eventCallBackManager;
                effectCallBackManager.setEffectID(stickerEffectId);

                Map<Integer, Object> params = new HashMap<>();
                params.put(1, effectFile);
                params.put(16, effectCallBackManager);
                filterSession.updateFilterParams(stickerEffectId, params);

                // Runs only when a music filter exists, the expression service reports a current
                // music expression, and a music path is stored. The music filter is then removed
                // and added back with a new id, reusing the stored path and manager. Its id
                // therefore changes each time a sticker is applied.
                if (musicEffectId > 0 && Axis.INSTANCE.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC) != null
                        && musicPath.length() > 0) {
                    filterSession.removeFilter(musicEffectId);
                    musicEffectId = filterSession.addFilter(musicEffectType, "-1");
                    musicCallBackManager.setEffectID(musicEffectId);
                    Map<Integer, Object> musicParams = new HashMap<>();
                    musicParams.put(1, musicPath);
                    musicParams.put(16, musicCallBackManager);
                    filterSession.updateFilterParams(musicEffectId, musicParams);
                }
            } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                KLog.info("RecordPresenter", "setmagicmusicEffect= " + musicEffectType + "  " + musicEffectId);
                if (isMergedVideoReady(effectFile) && musicEffectType != 22) {
                    filterSession.removeFilter(musicEffectId);
                    KLog.info("RecordPresenter", "removemervideo==" + musicEffectId);
                    musicEffectId = -1;
                    musicEffectType = 22;
                } else if (!isMergedVideoReady(effectFile) && musicEffectType != 8) {
                    filterSession.removeFilter(musicEffectId);
                    KLog.info("RecordPresenter", "remove not mervideo==" + musicEffectId);
                    musicEffectId = -1;
                    musicEffectType = 8;
                }
                if (musicEffectId < 0) {
                    musicEffectId = filterSession.addFilter(musicEffectType, "-1");
                    KLog.info("RecordPresenter", " add magicmusic type==" + musicEffectType + " " + musicEffectId);
                }

                // musicPath keeps this file so the sticker branch can rebuild the music filter
                // later.
                musicCallBackManager = eventCallBackManager;
                musicCallBackManager.setEffectID(musicEffectId);
                Map<Integer, Object> params = new HashMap<>();
                params.put(1, effectFile);
                params.put(16, musicCallBackManager);
                musicPath = effectFile;
                filterSession.updateFilterParams(musicEffectId, params);
            }

            // Runs after either branch, so applying a music effect also re-queries the sticker
            // filter. If the lowest bit of the returned flag is set, the expression service's
            // face-sticker flag is set; otherwise it is cleared.
            if (stickerEffectId > 0) {
                filterSession.queryRequiredSkill(stickerEffectId, new QueryRequireSkillListener() {
                    @Override
                    public void requireSkillCallback(int skillFlag) {
                        IExpressionCore expressionCore = Axis.INSTANCE.getService(IExpressionCore.class);
                        if ((skillFlag & 1) > 0) {
                            expressionCore.setIsUsingFaceSticker(true);
                        } else {
                            expressionCore.setIsUsingFaceSticker(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Enabling with no filter adds one with thin face at 0.156 and big eye at 0. Enabling with the
     * filter present only restores thin face to 0.156 if the model holds 0, and keeps big eye as
     * it is. Disabling removes the shared filter, which also turns big eye off.
     */
    public void setThinFaceEffect(boolean enable) {
        MLog.info("RecordPresenter", "setThinFaceEffect : " + enable);
        if (filterSession != null) {
            if (enable) {
                if (thinFaceEffectId == -1) {
                    thinFaceEffectId = filterSession
                            .addFilter(8, "-1");
                    thinFaceValues.put("0:ThinfaceIntensity", 0.156f);
                    thinFaceValues.put("0:BigEyeIntensity", 0f);
                    thinFaceParams.put(1, thinFaceFilePath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateFilterParams(thinFaceEffectId, thinFaceParams);
                    getRecordModel().mThinFace = 0.156f;
                    getRecordModel().mBigEye = 0.0f;
                } else {
                    if (getRecordModel().mThinFace == 0.0f) {
                        thinFaceValues.put("0:ThinfaceIntensity", 0.156f);
                        thinFaceParams.put(1, thinFaceFilePath);
                        thinFaceParams.put(2, thinFaceValues);
                        filterSession.updateFilterParams(thinFaceEffectId, thinFaceParams);
                        getRecordModel().mThinFace = 0.156f;
                    }
                }
            } else {
                if (thinFaceEffectId != -1) {
                    filterSession.removeFilter(thinFaceEffectId);
                    thinFaceEffectId = -1;
                    getRecordModel().mThinFace = 0.0f;
                    getRecordModel().mBigEye = 0.0f;
                }
            }
        }
    }

    /**
     * Mirrors setThinFaceEffect with a big-eye default of 0.3. Disabling removes the shared
     * filter, so thin face is turned off as well.
     */
    public void setBigEyeEffect(boolean enable) {
        MLog.info("RecordPresenter", "setBigEyeEffect : " + enable);
        if (filterSession != null) {
            if (enable) {
                if (thinFaceEffectId == -1) {
                    thinFaceEffectId = filterSession
                            .addFilter(8, "-1");
                    thinFaceValues.put("0:ThinfaceIntensity", 0f);
                    thinFaceValues.put("0:BigEyeIntensity", 0.3f);
                    thinFaceParams.put(1, thinFaceFilePath);
                    thinFaceParams.put(2, thinFaceValues);
                    filterSession.updateFilterParams(thinFaceEffectId, thinFaceParams);
                    getRecordModel().mThinFace = 0.0f;
                    getRecordModel().mBigEye = 0.3f;
                } else {
                    if (getRecordModel().mBigEye == 0.0f) {
                        thinFaceValues.put("0:BigEyeIntensity", 0.3f);
                        thinFaceParams.put(1, thinFaceFilePath);
                        thinFaceParams.put(2, thinFaceValues);
                        filterSession.updateFilterParams(thinFaceEffectId, thinFaceParams);
                        getRecordModel().mBigEye = 0.3f;
                    }
                }
            } else {
                if (thinFaceEffectId != -1) {
                    filterSession.removeFilter(thinFaceEffectId);
                    thinFaceEffectId = -1;
                    getRecordModel().mThinFace = 0.0f;
                    getRecordModel().mBigEye = 0.0f;
                }
            }
        }
    }

    /**
     * The equality check compares against the model before clamping. The model's big-eye value is
     * also clamped to [0, 1], and the filter is removed only when both values are 0.
     */
    public void setThinFaceIntensity(float intensity) {
        KLog.debug("RecordPresenter", "setThinFaceIntensity, intensity = %f", intensity);
        if (getRecordModel().mThinFace == intensity) {
            return;
        }

        if (filterSession != null) {
            if (thinFaceEffectId < 0) {
                KLog.debug("RecordPresenter", "setThinFaceIntensity, add thinFace effect");
                thinFaceEffectId = filterSession
                        .addFilter(8, "-1");
            }

            if (intensity < 0) {
                intensity = 0f;
            } else if (intensity > 1.0f) {
                intensity = 1.0f;
            }

            getRecordModel().mThinFace = intensity;

            if (getRecordModel().mBigEye < 0) {
                getRecordModel().mBigEye = 0;
            } else if (getRecordModel().mBigEye > 1.0f) {
                getRecordModel().mBigEye = 1.0f;
            }

            if (intensity == 0.0f && getRecordModel().mBigEye == 0.0f) {
                if (thinFaceEffectId != -1) {
                    filterSession.removeFilter(thinFaceEffectId);
                    thinFaceEffectId = -1;
                }
            } else {
                // Thin face is sent scaled by 0.52, so 0.5 becomes 0.26. Big eye is piecewise:
                // below 0.3 it is unchanged, and above that, 0.3 to 1.0 maps onto 0.3 to 0.8.
                // Example: 0.65 gives (0.35/0.7)*0.5+0.3 = 0.55.
                thinFaceValues.put("0:ThinfaceIntensity", intensity * 0.52d);
                if (getRecordModel().mBigEye < 0.3) {
                    thinFaceValues.put("0:BigEyeIntensity", ((double) getRecordModel().mBigEye / 0.3) * 0.3);
                } else {
                    thinFaceValues.put("0:BigEyeIntensity", ((getRecordModel().mBigEye - 0.3) / 0.7) * 0.5 + 0.3);
                }
                thinFaceParams.put(1, thinFaceFilePath);
                thinFaceParams.put(2, thinFaceValues);
                filterSession.updateFilterParams(thinFaceEffectId, thinFaceParams);
            }
        } else {
            KLog.error("RecordPresenter", "setThinFaceIntensity, mFilterSession is null", "");
        }
    }

    /**
     * Must be called before resetFilter, getFilterIntensity or setFilterIntensity, which use the
     * filter without a null check.
     */
    public void setFilter(VideoFilterPresenter filter) {
        this.filter = filter;
    }

    public void setFilterIntensity(float value) {
        filter.applyIntensity(value);
    }

    public void setVideoMode(int mode) {
        if (videoRecord != null) {
            videoRecord.setVideoMode(mode);
        }
    }

    /**
     * Capture state becomes 2 immediately, while the recording flag waits for the engine's
     * onStart. The two can disagree until that callback arrives.
     */
    @Override
    public boolean startRecord() {
        if (videoRecord != null) {
            MLog.info("RecordPresenter", " startRecord ");
            videoRecord.startRecord();
            setCaptureState(2);
            return true;
        }
        return false;
    }

    /**
     * A VideoRecordException is printed and swallowed, so the caller gets no signal that the
     * preview failed.
     */
    public void startPreview(IVideoPreviewListener l) {
        if (videoRecord != null) {
            try {
                videoRecord.startPreview(l);
            } catch (VideoRecordException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean switchCamera() {
        if (videoRecord != null) {
            videoRecord.switchCamera();
            return true;
        }
        return false;
    }

    /**
     * The value is wrapped under OF_PARAM_MAP inside parameter key 8. The same map is sent to the
     * sticker and music filters whenever their ids are above 0. filterSession and
     * orangeFilterValue are used without null checks.
     */
    public void setOrangeFilterValue(OrangeFilterValue orangeFilterValue) {

        Map mapOfMapping = new HashMap<>();
        mapOfMapping.put(FilterConstants.OF_PARAM_MAP, orangeFilterValue.getValue());
        Map<Integer, Object> params = new HashMap<Integer, Object>();
        params.put(8, mapOfMapping);
        if (stickerEffectId > 0) {
            filterSession.updateFilterParams(stickerEffectId, params);
        }
        if (musicEffectId > 0) {
            filterSession.updateFilterParams(musicEffectId, params);
        }
    }

    public void setFilterSessionIntensity(float percent) {
        if (filterSession != null) {
            filterSession.setIntensity(percent);
        }
    }

    /**
     * Joins the file's lines without separators and parses them as one JSON object. Returns null
     * when the file is missing, unreadable or not valid JSON. The reader is closed by
     * try-with-resources.
     */
    private JSONObject readEffectConfigJson(String configPath) {
        JSONObject uiinfoJson = null;
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(configPath)))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            uiinfoJson = new JSONObject(sb.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uiinfoJson;
    }

    /**
     * Null or empty paths count as missing before any File is created.
     */
    private boolean isFileExisting(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Every step must succeed, or the result is false. Example: for /p/a.ofeffect it reads
     * /p/uiinfo.conf, follows videoConfig.mergedVideo.url, say v.mp4, and returns whether /p/v.mp4
     * exists.
     */
    private boolean isMergedVideoReady(String metadataPath) {
        if (!isFileExisting(metadataPath)) {
            return false;
        }
        String packDir = new File(metadataPath).getParentFile().getAbsolutePath();
        String configPath = packDir + "/" + "uiinfo.conf";
        if (!isFileExisting(configPath)) {
            return false;
        }
        JSONObject uiConfig = readEffectConfigJson(configPath);
        if (uiConfig == null) {
            return false;
        }
        JSONObject videoConfig = uiConfig.optJSONObject("videoConfig");
        if (videoConfig == null) {
            return false;
        }
        JSONObject mergedVideo = videoConfig.optJSONObject("mergedVideo");
        if (mergedVideo == null) {
            return false;
        }
        String videoUrl = packDir + "/" + mergedVideo.optString("url");
        return isFileExisting(videoUrl);
    }

    /**
     * Search order: first the first entry of effectList in effectconfig.conf, returned without
     * checking that the file exists. Then myeffect.ofeffect, then effaect0.ofeffect, then any
     * .ofeffect file found breadth-first. An empty string is returned when none match.
     */
    private String findEffectFile(String path) {
        String configPath = path + File.separator + "effectconfig.conf";
        if (FileUtil.isFileExist(configPath)) {
            JSONObject jsonObject = null;
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(configPath)))) {
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                jsonObject = new JSONObject(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                try {
                    // A missing effectList key throws here. The exception is caught, and the
                    // search continues with the fallbacks below.
                    JSONArray jsonArray = jsonObject.getJSONArray("effectList");
                    if (jsonArray.length() > 0) {
                        String effectname = jsonArray.getString(0);
                        return path + File.separator + effectname;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String myEffectFilePath = path + File.separator + "myeffect.ofeffect";
        if (FileUtil.isFileExist(myEffectFilePath)) {
            return myEffectFilePath;
        }
        String egg0EffectPath = path + File.separator + "effaect0.ofeffect";
        if (FileUtil.isFileExist(egg0EffectPath)) {
            return egg0EffectPath;
        }
        File packDir = new File(path);
        // Guava's breadth-first traversal starts from the directory itself and descends level by
        // level. The first matching file wins, and within a level the order follows the file
        // system listing.
        Iterable<File> files = Files.fileTraverser().breadthFirst(packDir);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".ofeffect")) {
                return file.getPath();
            }
        }
        return "";
    }

    /**
     * Logged even when no session exists and the JSON was not applied.
     */
    public void setGameJson(int effectId, String json) {
        if (filterSession != null) {
            filterSession.setGameJson(effectId, json);
        }
        MLog.debug("RecordPresenter", "setGameWithJson :" + json);
    }

    public float getBigEye() {
        return getRecordModel().mBigEye;
    }

    /**
     * Mirrors setThinFaceIntensity, with the roles swapped. Example: 0.2 is sent as 0.2, and 1.0
     * is sent as 0.8, while the model keeps the unmapped value and thin face is re-sent as its
     * model value times 0.52.
     */
    public void setBigEyeIntensity(float intensity) {

        KLog.debug("RecordPresenter", "setBigEyeIntensity, intensity = %f", intensity);
        if (getRecordModel().mBigEye == intensity) {
            return;
        }
        if (filterSession != null) {
            if (thinFaceEffectId < 0) {
                KLog.debug("RecordPresenter", "setBigEyeIntensity, add bigEye effect");
                thinFaceEffectId = filterSession
                        .addFilter(8, "-1");
            }

            if (intensity < 0) {
                intensity = 0f;
            } else if (intensity > 1.0f) {
                intensity = 1.0f;
            }

            getRecordModel().mBigEye = intensity;

            if (getRecordModel().mThinFace < 0) {
                getRecordModel().mThinFace = 0;
            } else if (getRecordModel().mThinFace > 1.0f) {
                getRecordModel().mThinFace = 1.0f;
            }

            if (intensity == 0.0f && getRecordModel().mThinFace == 0.0f) {
                if (thinFaceEffectId != -1) {
                    filterSession.removeFilter(thinFaceEffectId);
                    thinFaceEffectId = -1;
                }
            } else {
                if (intensity < 0.3d) {
                    thinFaceValues.put("0:BigEyeIntensity", ((double) intensity / 0.3) * 0.3);
                } else {
                    thinFaceValues.put("0:BigEyeIntensity", ((intensity - 0.3) / 0.7) * 0.5 + 0.3);
                }
                thinFaceValues.put("0:ThinfaceIntensity", getRecordModel().mThinFace * 0.52d);
                thinFaceParams.put(1, thinFaceFilePath);
                thinFaceParams.put(2, thinFaceValues);
                filterSession.updateFilterParams(thinFaceEffectId, thinFaceParams);
            }
        } else {
            KLog.error("RecordPresenter", "setBigEyeIntensity, mFilterSession is null", "");
        }
    }

    @Override
    public void setEncodeType(int type) {
    }

    public void setFilterPath(String path) {
        if (filterSession != null) {
            filterSession.setFilterPath(path);
        }
    }

    public void setFilterCallback(int effectType, MaskVideoFilter.MaskVideoEventCallBack callBack) {
        if (filterSession != null) {
            filterSession.setMaskVideoEventCallBack(effectType, callBack);
        }

    }

    /**
     * onDestroy passes false here before releasing the engine.
     */
    public void setVideoFlag(boolean debug) {
        if (videoRecord != null) {
            videoRecord.setVideoFlag(debug);
        }
    }

    /**
     * Integer.MIN_VALUE serves as the no-engine result. Any other value comes from the engine.
     */
    public int setFaceData(float[] faceData, int picWidth) {
        if (videoRecord != null) {
            return videoRecord.setFaceData(faceData, picWidth);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Forces a 16:9 aspect ratio before capturing. The size is the one last passed to
     * initVideoRecord, or 544x960 if it was never called.
     */
    public void takeOriginalPreviewSnapshot(String tmpImagePath) {
        if (videoRecord != null) {
            videoRecord.setAspectRatio(AspectRatioType.ASPECT_RATIO_16_9, 0, 0);
            videoRecord.takeOriginalPreviewSnapshot(tmpImagePath, previewWidth, previewHeight, 0, 100, false);
        }
    }

    /**
     * Same aspect and size handling as takeOriginalPreviewSnapshot, but it uses the engine's
     * takePreviewSnapshot.
     */
    public void takePreviewSnapshot(String tmpImagePath) {
        if (videoRecord != null) {
            videoRecord.setAspectRatio(AspectRatioType.ASPECT_RATIO_16_9, 0, 0);
            videoRecord.takePreviewSnapshot(tmpImagePath, previewWidth, previewHeight, 0, 100, false);
        }
    }

    public void setVideoOrientation(int videoOrientation) {
        if (videoRecord != null) {
            videoRecord.setVideoOrientation(videoOrientation);
        }
    }

    public void flushRecordModel() {
        view.flushRecordModel();
    }

    /**
     * Returns 0 when no engine exists.
     */
    public long getRecordTime() {
        if (videoRecord != null) {
            return videoRecord.getRecordTime();
        }
        return 0;
    }

    /**
     * Returns -1 when no engine exists. Otherwise it returns the engine's result unchanged.
     */
    public int startVideoOutput(String videoPath, long startTime, long endTime, boolean isDefaultDirection, long frameTime) {
        if (videoRecord != null) {
            return videoRecord.startVideoOutput(videoPath, startTime, endTime, isDefaultDirection, frameTime);
        }
        return -1;
    }

    public int startVideoOutputWithAudio(String videoPath, long startTime, long endTime, boolean isDefaultDirection, long frameTime, boolean isWithAudio) {
        if (videoRecord != null) {
            return videoRecord.startVideoOutputWithAudio(videoPath, startTime, endTime, isDefaultDirection, frameTime, isWithAudio);
        }
        return -1;
    }

    /**
     * Seeks the filter session, not the engine. It does nothing before initVideoRecord.
     */
    public void seekVideoTo(int frameTime) {
        MLog.info("RecordPresenter", "seekVideoTo :" + frameTime);
        if (filterSession != null) {
            filterSession.seekTo(frameTime);
        }
    }

    public void setFilterEnabled(boolean enable) {
        if (filterSession != null) {
            filterSession.setEnabled(enable);
        }

    }

    public Context getContext() {
        return context;
    }
}
