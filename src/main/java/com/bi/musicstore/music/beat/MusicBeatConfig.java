package com.bi.musicstore.music.beat;

import com.bi.musicstore.music.repo.PcmInfo;

import java.util.List;

/**
 * The beat config of a music: its beats and its loudness samples (which the clip panel draws as
 * the wave).
 */
public class MusicBeatConfig {
    public final List<BeatInfo> mBeatInfos;
    public final List<PcmInfo> mPcmInfos;

    public MusicBeatConfig(List<BeatInfo> beatInfos, List<PcmInfo> pcmInfos) {
        this.mBeatInfos = beatInfos;
        this.mPcmInfos = pcmInfos;
    }
}
