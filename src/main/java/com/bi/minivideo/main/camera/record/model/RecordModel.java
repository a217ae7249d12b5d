package com.bi.minivideo.main.camera.record.model;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.camera.record.capturebutton.ClickModel;
import com.bi.minivideo.main.camera.record.component.RecordComponentManager;
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.lua.game.LuaGameEvent;
import com.bi.minivideo.main.camera.statistic.CameraStatistic;
import com.bi.musicstore.music.MusicItem;
import com.ycloud.api.videorecord.VideoSurfaceView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The state of one recording session, shared by the record page, its components and its
 * presenter: the views the components arrange, the recorded segments, music, speed, beauty,
 * expressions and what the page allows. RecordDraftController copies it from and to the draft.
 * Times are milliseconds.
 */
public class RecordModel {
    // ---- views ----
    public ViewGroup rootView;
    public VideoSurfaceView mPreviewGLSurfaceView;
    public View mSurfaceBgView;
    public View mCloseRecordBtn;
    public View mRecordSettingArea;
    public View mRecordMusicArea;
    public View mRecordExpressionArea;
    public View mRecordCaptureArea;
    public View mRecordProgressbarArea;
    public RecordComponentManager recordComponentManager;

    // ---- segments ----
    public String mSaveVideoPath;
    public String mSaveVideoFileName;
    /**
     * Recorded length so far, and the value before the last segment.
     */
    public long mCaptureDuration;
    public long mTempCaptureDuration;
    /**
     * Number of segments; mBreakPointTimes holds the end time of each (with a 0 first).
     */
    public int mBreakPoints;
    public Stack<Integer> mBreakPointTimes = new Stack<>();
    public Stack<Integer> mAudioBreakPointTimes = new Stack<>();
    public long mLastTime;
    public long mAudioLastTime;
    /**
     * The chosen longest recording (15 s or 60 s), and the longest for the current music.
     */
    public int mCaptureMaxTimeMode = 15000;
    public int mCaptureMaxTime = 15000;
    /**
     * Where the count-down recording stops on its own.
     */
    public long mCountDownTime;
    public int mCountDownProgress;
    /**
     * Count-down before recording: 0 none, 3 or 6 seconds.
     */
    public int mCaptureReadyMode;
    public ClickModel mClickModel = ClickModel.CLICK;
    public Stack<String> mShadowPicturePaths = new Stack<>();
    public Bitmap mCurrentShadowBitmap;
    public boolean mEnableAudioRecord = true;
    public int waitSignal;

    // ---- camera ----
    /**
     * 1 front camera, 0 back camera.
     */
    public int isFacing = 1;
    public boolean isFlashOn;
    public boolean isShadow = true;
    public boolean isSpeedOn;
    public int mSpeedMode = 2;
    public float mSpeed = 1.0f;
    public boolean openCameraSucceed;
    public float mBeautyIntensity;
    public float mThinFace;
    public float mBigEye;
    public boolean shouldRecoverBeauty;
    public String mFilterName;
    public String mFilterPath;

    // ---- music ----
    public MusicItem musicInfo;
    public int musicInfoStartTime;
    /**
     * Seconds.
     */
    public int musicInfoDuration;
    public boolean isFromMusicStore;
    public long mMusicId;
    public String mMusicName;
    public String mMusicSinger;
    public String mMusicPath;
    public String mMusicBtnIconUrl;
    public int mLocalMusic;
    public int mMusicStartTime;
    public int mMusicDuration;
    public String mBeatConfigPath;
    public MusicBeatConfig mMusicBeatConfig;
    public String mBackMusicPath;
    public String mTempBackMusicPath;
    public String mMagicAudioPath;
    public int mMagicAudioStartTime;
    public List<MagicAudio> mMagicAudioList = new ArrayList<>();
    public float mVoiceVolume = 1f;
    public float mMusicVolume = 1f;
    public float mAudioVolume = 1f;
    public float mTempVoiceVolume = 1f;
    public float mTempMusicVolume = 1f;
    public float mTempAudioVolume = 1f;

    // ---- expressions and games ----
    public String mExpressionPath;
    public String mExpressionId;
    public String mMusicGroupExpressionId;
    public int mExpressionType;
    public int mResourceType;
    public boolean mHasGameExpression;
    public boolean isExpressionProcessing;
    public int currentGameID;
    public Stack<String> mGameDataList = new Stack<>();
    public Map<Integer, LuaGameEvent.GameDetails> gameDetailMap = new LinkedHashMap<>();
    public Map<Integer, CameraStatistic> inspirationsMap = new LinkedHashMap<>();
    public Map<Integer, String> expressionExtendinfo = new LinkedHashMap<>();
    public Map<Integer, String> ofDetailMap = new LinkedHashMap<>();
    public int selectedTabInEP;
    public int tempSelectedTabInEP;
    public String mTopicNames;
    public long materialHashTag;
    public String musicHashTag;

    // ---- what the page allows (set by games) ----
    public boolean captureBtnEnable = true;
    public String captureBtnEnableHint;
    public boolean captureMaxTimeEnable = true;
    public boolean focusEnable = true;
    public boolean musicBtnEnable = true;
    public boolean previewBtnEnable = true;
    public boolean touchEnable = true;

    /**
     * The ids of the expressions used in the segments, "_"-joined (mGameDataList has one entry per
     * segment, empty for a segment without expression).
     */
    public String getMaterialId() {
        List<String> ids = new ArrayList<>();
        for (String id : mGameDataList) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        return TextUtils.join("_", ids);
    }

    public String getMaterialType() {
        return mExpressionType > 0 ? String.valueOf(mExpressionType) : "";
    }

    public String getResourceType() {
        return String.valueOf(mResourceType);
    }

    /**
     * The games played in the segments, as JSON.
     */
    public String getGameDetails() {
        synchronized (gameDetailMap) {
            return gameDetailMap.isEmpty() ? "" : EventJsonUtil.toJson(new ArrayList<>(gameDetailMap.values()));
        }
    }

    /**
     * The inspirations used in the segments, as JSON.
     */
    public String getInspirations() {
        synchronized (inspirationsMap) {
            return inspirationsMap.isEmpty() ? "" : EventJsonUtil.toJson(new ArrayList<>(inspirationsMap.values()));
        }
    }
}
