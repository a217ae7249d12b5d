package com.bi.minivideo.main.camera.record.game.http;

import com.bi.musicstore.music.repo.PcmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The beats and loudness samples of a music, in time order, to let effects follow the rhythm.
 */
public class MusicBeatConfig {
    /**
     * A beat counts for a frame within this many ms of it.
     */
    private static final int BEAT_WINDOW_MS = 50;

    public final List<BeatInfo> mBeatInfos;
    public final List<PcmInfo> mPcmInfos;

    public MusicBeatConfig(List<BeatInfo> beatInfos, List<PcmInfo> pcmInfos) {
        this.mBeatInfos = beatInfos == null ? new ArrayList<>() : beatInfos;
        this.mPcmInfos = pcmInfos == null ? new ArrayList<>() : pcmInfos;
    }

    /**
     * The beat at this time of the music (ms), or null when none is near.
     */
    public BeatInfo findRhythmInfoBeat(long time) {
        for (BeatInfo beat : mBeatInfos) {
            if (Math.abs(beat.time - time) <= BEAT_WINDOW_MS) {
                return beat;
            }
            if (beat.time > time + BEAT_WINDOW_MS) {
                break;
            }
        }
        return null;
    }

    /**
     * The last loudness sample at or before this time (ms), or null before the first.
     */
    public PcmInfo findRhythmInfoPcm(long time) {
        PcmInfo found = null;
        for (PcmInfo pcm : mPcmInfos) {
            if (pcm.time > time) {
                break;
            }
            found = pcm;
        }
        return found;
    }
}
