package com.bi.minivideo.opt;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The export settings of a draft: its sources, what is mixed in, and the output (dst).
 */
@Entity
public class ExposePrivate {
    @Id
    public long id;
    /**
     * The recorded (joined) video.
     */
    public String src;
    public String cover;
    /**
     * The exported video; empty until an export has finished.
     */
    public String dst;
    public String filter;
    public String filterName;
    public String magicSound;
    public String music;
    public long musicId;
    public String musicBeatConfig;
    public float videoRate;
    public float musicRate;
    public int musicStartTime;
    public int musicSource;
    public String backMusicPath;
    public int mLocalMusic;
    public String magicAudioPath;
    public int magicAudioStartTime;
    public boolean highQuality;
    public String waterMarkNick;
    public double waterMarkDuration;
    public float blurVideoRatio;
    public String blurEffectPath;
    public int localExport;
    public int miniAppCoverRotateAngle;
    /**
     * Milliseconds the last export took.
     */
    public long exportTime;
    public long resId;
    /**
     * Seconds of the recording; a publish needs at least 1.9.
     */
    public float duration;
    /**
     * The publish: what is uploaded (seconds, bytes, "WxH", description) and where it went.
     */
    public float upDuration;
    public long upSize;
    public String upDpi;
    public String upResDesc;
    public String upVideoMd5;
    public String upExtendInfo;
    public String upCoverFileName;
    public String upCoverToken;
    public String upSrcFileName;
    public String upSrcToken;
    public String upSnapshotUrl;
    public String upResUrl;
    public long bs2UploadTime;
    public long modify;
    public String uploadWay;
    public String templateId;
    public String materialInfo;
    public String locationLatitude;
    public String locationLongitude;
    public boolean needSaveLocal;
}
