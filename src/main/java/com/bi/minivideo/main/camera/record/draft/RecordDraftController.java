/*
 * Keeps a recording session in sync with a persisted draft. initDraft must run first: it builds a
 * new DraftManager, creates or loads the draft, and caches its id and record data. updateDraft
 * copies the RecordModel into that record data and saves it, while recoverDraft copies it back and
 * reloads the recorded segment files into the shared video and audio data managers. Stacks and
 * maps are stored as JSON strings, converted by the static helpers here and by EventJsonUtil.
 */
package com.bi.minivideo.main.camera.record.draft;

import android.text.TextUtils;

import com.bi.basesdk.Constant;
import com.bi.basesdk.util.JsonParser;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.lua.game.LuaGameEvent;
import com.bi.minivideo.main.camera.record.model.MagicAudio;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.bi.minivideo.main.camera.statistic.CameraStatistic;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.RecordPrivate;
import com.bi.minivideo.utils.ConfigUtil;
import com.google.gson.reflect.TypeToken;
import com.ycloud.datamanager.AudioDataManager;
import com.ycloud.datamanager.MediaDataExtractor;
import com.ycloud.datamanager.VideoDataManager;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class RecordDraftController implements IRecordDraft {
    private RecordModel recordModel;
    private RecordPresenter presenter;

    /**
     * Assigned only in initDraft, so the other draft methods rely on initDraft having run first.
     */
    private DraftManager draftStore;
    /**
     * -1 means no draft yet; initDraft(-1, ...) replaces it with a newly created id, and
     * updateForNewDb with any positive id.
     */
    private long draftId = -1;
    /**
     * Cached record of the current draft; updateDraft and saveDraft write it back to the store
     * under draftId.
     */
    private RecordPrivate draftData;

    public RecordDraftController(RecordModel recordModel) {
        this.recordModel = recordModel;
    }

    /**
     * Wraps the stack in StackIntJsonObj so it serializes as an object with a stackValue field. An
     * empty stack yields an empty string, which parseIntStack maps back to a new empty stack, so
     * empty survives the round trip.
     */
    public static String toIntStackJson(Stack<Integer> stackValue) {
        if (FP.empty(stackValue)) {
            return "";
        }
        StackIntJsonObj stackIntJsonObj = new StackIntJsonObj();
        stackIntJsonObj.stackValue = stackValue;
        String jsonStr = JsonParser.toJson(stackIntJsonObj);
        MLog.info("RecordDraftController", "jsonStr:" + jsonStr);
        return jsonStr;
    }

    /**
     * Same wrapping as toIntStackJson, used for string stacks such as game data and shadow picture
     * paths.
     */
    public static String toStringStackJson(Stack<String> stackValue) {
        if (FP.empty(stackValue)) {
            return "";
        }
        StackStrJsonObj stackStrJsonObj = new StackStrJsonObj();
        stackStrJsonObj.stackValue = stackValue;
        String jsonStr = JsonParser.toJson(stackStrJsonObj);
        MLog.info("RecordDraftController", "convertStackToJson4Str jsonStr:" + jsonStr);
        return jsonStr;
    }

    /**
     * Inverse of toIntStackJson: empty input returns a fresh empty stack, otherwise the stack is
     * read from the wrapper's stackValue field.
     */
    public static Stack<Integer> parseIntStack(String jsonValue) {
        MLog.info("RecordDraftController", "jsonValue:" + jsonValue);
        Stack<Integer> stackValue = new Stack<>();
        if (FP.empty(jsonValue)) {
            return stackValue;
        }
        StackIntJsonObj stackIntJsonObj = JsonParser.fromJson(jsonValue, StackIntJsonObj.class);
        MLog.info("RecordDraftController", "stackValue:" + stackIntJsonObj.stackValue);
        return stackIntJsonObj.stackValue;
    }

    /**
     * String counterpart of parseIntStack, with the same rule for empty input.
     */
    public static Stack<String> parseStringStack(String jsonValue) {
        Stack<String> stackValue = new Stack<>();
        if (FP.empty(jsonValue)) {
            return stackValue;
        }
        StackStrJsonObj stackStrJsonObj = JsonParser.fromJson(jsonValue, StackStrJsonObj.class);
        MLog.info("RecordDraftController", "convertJsonToStack4Str stackValue:" + stackStrJsonObj.stackValue);
        return stackStrJsonObj.stackValue;
    }

    /**
     * Unlike updateDraft, this refreshes only the two hashtags before saving, and a stored hashtag
     * is left alone when the model has none; nothing happens before a record is loaded.
     */
    public void saveDraft() {
        if (draftData != null) {
            if (!TextUtils.isEmpty(recordModel.musicHashTag)) {
                draftData.musicHashTag = recordModel.musicHashTag;
            }
            if (recordModel.materialHashTag > 0) {
                draftData.materialHashTag = recordModel.materialHashTag;
            }
            draftStore.saveRecordPrivate(draftId, draftData);
            // The record is read back after saving only to log what was stored.
            RecordPrivate publishRecord = draftStore.getRecordPrivate(draftId);
            if (publishRecord != null) {
                tv.athena.klog.api.KLog.info("sam", "savaAfter====" + publishRecord.mMusicId + " " + publishRecord.materialHashTag + " " + publishRecord.id + " mDaftid=" + draftId);
            } else {
                tv.athena.klog.api.KLog.info("sam", "savaAfter==== null" + " mDaftid=" + draftId);
            }
        }
    }

    @Override
    public String getSaveVideoPath(long id) {
        return draftStore.getVideoDir(id);
    }

    /**
     * Returns 2 for a new draft or for a loaded draft whose segment files were all missing, 1 when
     * a loaded draft had at least one segment restored, and 0 when the id has no record. Example:
     * initDraft(-1, p) creates an id, a local video entry for p and record status 0, then returns
     * 2.
     */
    @Override
    public int initDraft(long id, String videoPath) {
        // The shared video and audio buffers are emptied first, so recoverDraft refills them only
        // with this draft's segments.
        VideoDataManager.getInstance().clear();
        AudioDataManager.getInstance().clear();

        draftStore = new DraftManager();
        if (id == -1) {
            draftId = draftStore.createDraftId();
            // The global has-draft flag is raised as soon as a new draft exists; removeDraft and
            // the dialog cancel clear it.
            DraftManager.setHasDraft(true);
            draftStore.createLocalVideo(draftId, videoPath, "", 0, 1);
            draftStore.setRecordStatus(draftId, 0);
            draftData = draftStore.getRecordPrivate(draftId);
            // The active id is mirrored into the CameraModel singleton.
            CameraModel.getInstance().setDraftId(draftId);

            return 2;
        }

        draftId = id;
        draftData = draftStore.getRecordPrivate(draftId);
        // An unknown id shows a toast and resets CameraModel to -1, while draftId keeps the given
        // id.
        if (draftData == null) {
            MLog.error("RecordDraftController", "invalid draft id:" + draftId);
            ToastUtil.show(R.string.record_invalid_draft);
            CameraModel.getInstance().setDraftId(-1);
            return 0;
        }

        CameraModel.getInstance().setDraftId(draftId);
        if (recoverDraft()) {
            return 1;
        }
        return 2;
    }

    @Override
    public boolean isFromDraft() {
        // True only when the stored local video entry has from equal to 1; a missing entry counts
        // as not from a draft.
        LocalVideo dbLocalVideo = draftStore.getLocalVideo(draftId);
        if (dbLocalVideo == null) {
            return false;
        }

        return 1 == dbLocalVideo.from;
    }

    /**
     * Needs draftData loaded by initDraft. Copies the saved fields into the RecordModel, then
     * scans the numbered segment files and extracts each one found; returns true if at least one
     * segment file existed.
     */
    @Override
    public boolean recoverDraft() {
        recordModel.mCaptureDuration = draftData.mCaptureDuration;
        recordModel.mBreakPoints = draftData.mBreakPoints;
        recordModel.mLastTime = draftData.mLastTime;
        recordModel.mAudioLastTime = draftData.mAudioLastTime;
        recordModel.mMusicPath = draftData.mMusicPath;
        recordModel.mBeatConfigPath = draftData.mBeatConfigPath;
        recordModel.mBackMusicPath = draftData.mBackMusicPath;
        recordModel.mMagicAudioPath = draftData.mMagicAudioPath;
        recordModel.mMagicAudioStartTime = draftData.mMagicAudioStartTime;
        recordModel.mMusicName = draftData.mMusicName;
        recordModel.mMusicBtnIconUrl = draftData.mMusicBtnIconUrl;
        recordModel.mMusicId = draftData.mMusicId;
        recordModel.mLocalMusic = draftData.mLocalMusic;
        recordModel.mMusicStartTime = draftData.mMusicStartTime;
        recordModel.mCaptureMaxTimeMode = draftData.mCaptureMaxTimeMode;
        recordModel.mCaptureMaxTime = draftData.mCaptureMaxTime;

        if (ConfigUtil.shouldResetBeauty()) {
            //不保留缓存美颜参数
            recordModel.mBeautyIntensity = 0f;
            recordModel.mThinFace = 0f;
            recordModel.mBigEye = 0f;
        } else {
            recordModel.mBeautyIntensity = draftData.mBeautyIntensity;
            recordModel.mThinFace = draftData.mThinFace;
            recordModel.mBigEye = draftData.mBigEye;
        }

        recordModel.mExpressionPath = draftData.mExpressionPath;
        recordModel.mFilterPath = draftData.mFilterPath;
        recordModel.mFilterName = draftData.mFilterName;
        recordModel.mSpeedMode = draftData.mSpeedMode;

        recordModel.mBreakPointTimes = parseIntStack(draftData.mBreakPointTimes);
        recordModel.mGameDataList = parseStringStack(draftData.mGameDataList);
        // The break point count is derived from the saved times, overwriting the value copied
        // above: a stack of three entries gives 2, and an empty stack gives 0 instead of -1.
        recordModel.mBreakPoints = Math.max(0, recordModel.mBreakPointTimes.size() - 1);


        recordModel.mSaveVideoPath = draftData.mSaveVideoPath;
        recordModel.mSaveVideoFileName = draftData.mSaveVideoFileName;
        recordModel.mExpressionId = draftData.mExpressionId;
        recordModel.mMusicGroupExpressionId = draftData.mMusicExpressionId;
        recordModel.mExpressionType = draftData.mExpressionType;
        recordModel.mResourceType = draftData.mResourceType;

        // Each map is parsed from JSON and assigned while holding the lock of the map it replaces.
        synchronized (recordModel.gameDetailMap){
            recordModel.gameDetailMap = parseGameDetailMap(draftData.gameDetailMap);
        }

        synchronized (recordModel.inspirationsMap) {
            recordModel.inspirationsMap = parseInspirationsMap(draftData.inspirationsMap);
        }

        // If parsing throws, the error is logged and the model keeps its previous map; a null
        // result becomes an empty LinkedHashMap.
        try {
            recordModel.expressionExtendinfo = EventJsonUtil.fromJson(draftData.expressionExtendinfo, new TypeToken<Map<Integer, String>>() {
            }.getType());
            if (recordModel.expressionExtendinfo == null) {
                recordModel.expressionExtendinfo = new LinkedHashMap<>();
            }
        } catch (Exception e) {
            tv.athena.klog.api.KLog.error("RecordDraftController", "expressionExtendinfo parse fail, old data=" + draftData.expressionExtendinfo);
        }
        recordModel.ofDetailMap = EventJsonUtil.fromJson(draftData.ofDetailMap, new TypeToken<Map<Integer, String>>() {
        }.getType());
        if (recordModel.ofDetailMap == null) {
            recordModel.ofDetailMap = new LinkedHashMap<>();
        }
        // waitSignal is always restored as 0, whatever updateDraft saved.
        recordModel.waitSignal = 0;
        recordModel.mShadowPicturePaths = RecordDraftController.parseStringStack(draftData.mShadowPicturePaths);
        recordModel.mTopicNames = draftData.mTopicNames;
        recordModel.mMagicAudioList = MagicAudio.convertJsonToMagicAudioList(draftData.mMagicAudioListJson);
        recordModel.mTempBackMusicPath = draftData.mTempBackMusicPath;
        recordModel.mVoiceVolume = draftData.mVoiceVolume;
        recordModel.mMusicVolume = draftData.mMusicVolume;
        recordModel.mAudioVolume = draftData.mAudioVolume;
        recordModel.mHasGameExpression = draftData.mHasGameExpression;
        recordModel.selectedTabInEP = draftData.selectedTabInEP;
        recordModel.mEnableAudioRecord = draftData.mEnableAudioRecord;
        recordModel.mAudioBreakPointTimes = RecordDraftController.parseIntStack(draftData.mAudioBreakPointTimes);
        //先检查草稿文件状态

        final String realPath = recordModel.mSaveVideoPath;
        final String realFileName = recordModel.mSaveVideoFileName;
        final int realBreakPoints = recordModel.mBreakPoints;
        // The whole-video file realPath/realFileName.mp4 is checked here only for the log.
        String lastPath = String.format(Locale.getDefault(), "%s/%s.mp4", realPath, realFileName);

        File file = new File(lastPath);
        MLog.warn("RecordDraftController", "File %s isExists! %s", realFileName, file.exists());
        String path = "";
        boolean ret =false;
        // Segments are numbered from 1 up to the break point count: with 2 break points it tries
        // dir/name_1.mp4 and dir/name_2.mp4. Missing files are skipped with a warning, and the
        // result is true if any one was found and extracted.
        for (int i = 1; i <= realBreakPoints; i++) {
            path = String.format(Locale.getDefault(), "%s/%s_%d.mp4", realPath, realFileName, i);
            if (!FileUtil.isFileExist(path)) {
                MLog.warn("RecordDraftController", "File Not Exists! %s", path);
                continue;
            }
            ret=true;
            extractDraftMedia(path);
        }
        return ret;
    }

    /**
     * Clears the music choice in the cached record only; nothing is stored until the next
     * saveRecordPrivate call.
     */
    public void clearMusic(){
        draftData.mMusicPath = null;
        draftData.mMusicStartTime = 0;
        draftData.mMusicName = null;
        draftData.mMusicId = 0;
        draftData.mBeatConfigPath = null;
    }

    @Override
    public void removeDraft() {
        if (draftStore.hasDraft(draftId)) {
            DraftManager.setHasDraft(false);
            draftStore.deleteDraft(draftId);
        }
    }

    /**
     * Acts only when the stored local video is at stage 32; the record status then becomes 0 if
     * requested, otherwise 1. A missing entry changes nothing.
     */
    public void backToRecordState(boolean shouldBackToRecordStatus) {
        LocalVideo dbLocalVideo = draftStore.getLocalVideo(draftId);
        if (dbLocalVideo != null && dbLocalVideo.stage == 32) {
            MLog.info("RecordDraftController", "backToRecordState");
            if (shouldBackToRecordStatus) {
                updateRecordStatus(0);
            } else {
                updateRecordStatus(1);
            }
        }
    }


    @Override
    public void resetDraft(String videoPath) {
        removeDraft();
        initDraft(-1, videoPath);
    }

    public long getDraftId() {
        return draftId;
    }

    @Override
    public void updateDraft() {
        final String realPath = recordModel.mSaveVideoPath;
        final String realFileName = recordModel.mSaveVideoFileName;
        // Built with the platform separator, e.g. dir + "/" + name + ".mp4" on Android.
        String lastPath = realPath + java.io.File.separator + realFileName + ".mp4";

        // This check comes after the path is built but before any field is written, so a missing
        // record leaves the store untouched.
        if (draftData == null) {
            MLog.warn("RecordDraftController", "mDraft is null!");
            return;
        }
        draftData.src = lastPath;
        draftData.mCaptureDuration = recordModel.mCaptureDuration;
        draftData.mBreakPoints = recordModel.mBreakPoints;
        draftData.mLastTime = recordModel.mLastTime;
        draftData.mAudioLastTime = recordModel.mAudioLastTime;
        draftData.mMusicPath = recordModel.mMusicPath;
        draftData.mBeatConfigPath = recordModel.mBeatConfigPath;
        draftData.mMusicStartTime = recordModel.mMusicStartTime;
        draftData.mBackMusicPath = recordModel.mBackMusicPath;
        draftData.mMagicAudioPath = recordModel.mMagicAudioPath;
        draftData.mMagicAudioStartTime = recordModel.mMagicAudioStartTime;
        draftData.mMusicName = recordModel.mMusicName;
        draftData.mMusicBtnIconUrl = recordModel.mMusicBtnIconUrl;
        draftData.mMusicId = recordModel.mMusicId;
        draftData.mLocalMusic = recordModel.mLocalMusic;
        draftData.mCaptureMaxTimeMode = recordModel.mCaptureMaxTimeMode;
        draftData.mCaptureMaxTime = recordModel.mCaptureMaxTime;
        draftData.mBeautyIntensity = recordModel.mBeautyIntensity;
        draftData.mThinFace = recordModel.mThinFace;
        draftData.mBigEye = recordModel.mBigEye;
        draftData.mExpressionPath = recordModel.mExpressionPath;
        draftData.mFilterPath = recordModel.mFilterPath;
        draftData.mFilterName = recordModel.mFilterName;
        draftData.mSpeedMode = recordModel.mSpeedMode;
        draftData.isFacing = recordModel.isFacing;
        draftData.mBreakPointTimes = toIntStackJson(recordModel.mBreakPointTimes);
        draftData.mGameDataList = toStringStackJson(recordModel.mGameDataList);
        draftData.mSaveVideoFileName = recordModel.mSaveVideoFileName;
        draftData.mSaveVideoPath = recordModel.mSaveVideoPath;
        draftData.mExpressionId = recordModel.mExpressionId;
        draftData.mMusicExpressionId = recordModel.mMusicGroupExpressionId;
        draftData.mExpressionType = recordModel.mExpressionType;
        draftData.mResourceType = recordModel.mResourceType;
        draftData.mShadowPicturePaths = RecordDraftController.toStringStackJson(recordModel.mShadowPicturePaths);
        // Must run after draftId is known, since the cover directory is looked up by it.
        fillCoverPath();

        draftData.materialId = recordModel.getMaterialId();
        draftData.materialType = recordModel.getMaterialType();
        draftData.resourceType = recordModel.getResourceType();
        draftData.gameDetail = recordModel.getGameDetails();
        synchronized (recordModel.gameDetailMap){
            draftData.gameDetailMap = EventJsonUtil.toJson(recordModel.gameDetailMap);
        }
        draftData.ofDetailMap = EventJsonUtil.toJson(recordModel.ofDetailMap);
        draftData.expressionExtendinfo = EventJsonUtil.toJson(recordModel.expressionExtendinfo);
        draftData.inspirations = recordModel.getInspirations();

        synchronized (recordModel.inspirationsMap) {
            draftData.inspirationsMap = EventJsonUtil.toJson(recordModel.inspirationsMap);
        }

        draftData.waitSignal = recordModel.waitSignal;
        recordModel.mTopicNames = com.bi.minivideo.main.camera.record.TopicDataManager.INSTANCE.getTopicNames();
        draftData.mTopicNames = recordModel.mTopicNames;
        draftData.mMagicAudioListJson = MagicAudio.convertMagicAudioListToJson(recordModel.mMagicAudioList);
        draftData.mTempBackMusicPath = recordModel.mTempBackMusicPath;
        draftData.mVoiceVolume = recordModel.mVoiceVolume;
        draftData.mMusicVolume = recordModel.mMusicVolume;
        draftData.mAudioVolume = recordModel.mAudioVolume;
        draftData.mHasGameExpression = recordModel.mHasGameExpression;
        draftData.selectedTabInEP = recordModel.selectedTabInEP;
        draftData.mEnableAudioRecord = recordModel.mEnableAudioRecord;
        draftData.mAudioBreakPointTimes = RecordDraftController.toIntStackJson(recordModel.mAudioBreakPointTimes);

        // The global entry source is stamped into every save.
        draftData.mEnterRecordFrom = Constant.enterRecordFrom;
        // Unlike saveDraft, empty model hashtags overwrite the stored ones with an empty string or
        // 0.
        if(!TextUtils.isEmpty(recordModel.musicHashTag)){
            draftData.musicHashTag = recordModel.musicHashTag;
        }else{
            draftData.musicHashTag = "";
        }

        if (recordModel.materialHashTag > 0) {
            draftData.materialHashTag = recordModel.materialHashTag;
        }else{
            draftData.materialHashTag =  0;
        }

        // Every save with a positive current filter id appends it, so the ids build an
        // underscore-joined history: a first save with 12 gives "12", a later save with 15 gives
        // "12_15", and saving 15 again gives "12_15_15".
        if (presenter != null && presenter.getFilter() != null &&
                presenter.getFilter().getCurrentItem() != null &&
                presenter.getFilter().getCurrentItem().info != null &&
                presenter.getFilter().getCurrentItem().info.id > 0) {
            if (draftData.mFilterId == null) {
                draftData.mFilterId = String.valueOf(presenter.getFilter().getCurrentItem().info.id);
            } else {
                draftData.mFilterId = draftData.mFilterId + "_" + presenter.getFilter().getCurrentItem().info.id;
            }
        }

        // With no break points the music fields are cleared just before saving, so a draft without
        // recorded segments stores no music.
        if (draftData.mBreakPoints <= 0) {
            clearMusic();
        }
        draftStore.saveRecordPrivate(draftId, draftData);
    }

    @Override
    public void updateForNewDb(long newDraftId) {
        if (newDraftId <= 0) return;
        draftId = newDraftId;

        draftData = draftStore.getRecordPrivate(draftId);
        CameraModel.getInstance().setDraftId(draftId);
    }

    @Override
    public void updateRecordStatus(int status) {
        // Uses the store created by initDraft and the current draftId.
        draftStore.setRecordStatus(draftId, status);
    }

    /**
     * Only this constructor sets presenter; with the other one updateDraft records no filter ids.
     */
    public RecordDraftController(RecordModel recordModel, RecordPresenter presenter) {
        this.recordModel = recordModel;
        this.presenter = presenter;
    }

    /**
     * An empty string gives a fresh empty HashMap; otherwise the parsed map is returned as it is.
     */
    private Map<Integer, LuaGameEvent.GameDetails> parseGameDetailMap(String str){
        Map<Integer, LuaGameEvent.GameDetails> gameDetailMap = new HashMap<>();
        if(FP.empty(str)){
            return gameDetailMap;
        }

        Map<Integer, LuaGameEvent.GameDetails> map = EventJsonUtil.fromJson(str, new TypeToken<Map<Integer, LuaGameEvent.GameDetails>>(){}.getType());

        return map;
    }
    /**
     * Same rule as parseGameDetailMap, for the inspirations statistics map.
     */
    private Map<Integer, CameraStatistic> parseInspirationsMap(String str){
        Map<Integer, CameraStatistic> infoMap = new HashMap<>();
        if(FP.empty(str)){
            return infoMap;
        }

        Map<Integer, CameraStatistic> map = EventJsonUtil.fromJson(str, new TypeToken<Map<Integer, CameraStatistic>>(){}.getType());

        return map;
    }
    /**
     * Fills only an empty cover path, taking the first .jpg name listed in the draft's cover
     * directory, so an existing cover is never replaced. File.list gives no fixed order, so with
     * several images which one is picked is not defined. An unknown directory or one without any
     * .jpg leaves the path empty.
     */
    private void fillCoverPath() {
        if (FP.empty(draftData.mCoverPath)) {
            String coverDir = draftStore.getCoverDir(draftId);
            if (FP.empty(coverDir)) {
                return;
            }
            File videoCoverDir = new File(coverDir);
            String[] videoCoverFiles = videoCoverDir.list((file, s) -> s.endsWith(".jpg"));
            if (FP.empty(videoCoverFiles)) {
                return;
            }
            draftData.mCoverPath = coverDir + File.separator + videoCoverFiles[0];
        }
    }

    /**
     * Checks any id in the store, not just the current draft.
     */
    public boolean hasDraft(long draftId){
        return draftStore.hasDraft(draftId);
    }

    /**
     * An open result of 0 is treated as success; video and then audio are extracted, each under
     * its own manager's write lock. The extractor is released whether or not open succeeded.
     */
    public void extractDraftMedia(String path) {
        MediaDataExtractor mediaDataExtractor = new MediaDataExtractor();
        if (0 == mediaDataExtractor.open(path)) {
            VideoDataManager.getInstance().lockWrite();
            mediaDataExtractor.extract(MediaDataExtractor.MediaDataType.MEDIA_DATA_TYPE_VIDEO);
            VideoDataManager.getInstance().unlockWrite();
            AudioDataManager.getInstance().lockWrite();
            mediaDataExtractor.extract(MediaDataExtractor.MediaDataType.MEDIA_DATA_TYPE_AUDIO);
            AudioDataManager.getInstance().unlockWrite();
        }

        mediaDataExtractor.release();
    }
}
