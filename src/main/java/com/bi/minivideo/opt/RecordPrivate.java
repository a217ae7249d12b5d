/*
 * Plain ObjectBox entity with no logic. LocalVideoStore stores it before the LocalVideo that
 * points to it, and removes it together with that video.
 */
package com.bi.minivideo.opt;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The recording state of a draft, as RecordDraftController copies it from and to RecordModel.
 * Stacks and maps are kept as JSON text.
 */
@Entity
public class RecordPrivate {
    /**
     * Stays 0 until the first store; ObjectBox assigns the id on put.
     */
    @Id
    public long id;
    /**
     * The joined recording, <mSaveVideoPath>/<mSaveVideoFileName>.mp4.
     */
    public String src;
    public String videoName;
    /**
     * 1 recorded, 2 imported from the album.
     */
    public int videoType;
    /**
     * src is built from these two fields, so a change to either must also be made in src.
     */
    public String mSaveVideoPath;
    public String mSaveVideoFileName;
    public String mCoverPath;
    public long mCoverTimeStamp;

    public long mCaptureDuration;
    public int mBreakPoints;
    public String mBreakPointTimes;
    public String mAudioBreakPointTimes;
    public long mLastTime;
    public long mAudioLastTime;
    public int mCaptureMaxTimeMode;
    public int mCaptureMaxTime;
    public int mSpeedMode;
    public int isFacing;
    public boolean mEnableAudioRecord;

    /**
     * Music chosen while recording. EditPrivate keeps its own copies of the music path, id, start
     * time and back music, so the two can differ once editing starts.
     */
    public String mMusicPath;
    public String mBeatConfigPath;
    public String mBackMusicPath;
    public String mTempBackMusicPath;
    public String mMusicName;
    public String mMusicBtnIconUrl;
    public long mMusicId;
    public int mLocalMusic;
    public int mMusicStartTime;
    public String mMagicAudioPath;
    public int mMagicAudioStartTime;
    public String mMagicAudioListJson;
    public float mVoiceVolume;
    public float mMusicVolume;
    public float mAudioVolume;

    public float mBeautyIntensity;
    public float mThinFace;
    public float mBigEye;
    public String mFilterPath;
    public String mFilterName;
    /**
     * The ids of the filters used, joined with "_".
     */
    public String mFilterId;

    public String mExpressionPath;
    public String mExpressionId;
    public String mMusicExpressionId;
    public int mExpressionType;
    public int mResourceType;
    public boolean mHasGameExpression;
    public String mGameDataList;
    public String mShadowPicturePaths;
    public String mTopicNames;
    public int selectedTabInEP;
    public int waitSignal;

    public String materialId;
    public String materialType;
    public String resourceType;
    public String gameDetail;
    public String gameDetailMap;
    public String ofDetailMap;
    public String expressionExtendinfo;
    public String inspirations;
    public String inspirationsMap;
    public String mEnterRecordFrom;
    public String musicHashTag;
    public long materialHashTag;
}
