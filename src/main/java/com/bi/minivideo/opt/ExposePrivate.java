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
}
