package com.yy.flowimage.videocompose.export;

import java.util.ArrayList;
import java.util.List;

/**
 * What one export of the composed video is made from.
 */
public class ExportSetting {
    public String inputVideoPath;
    /**
     * Milliseconds.
     */
    public long inputVideoDuration;
    public float inputVideoVolRate;
    public String outputVideoPath;
    /**
     * Bits per second.
     */
    public int outputVideoBitrate;
    /**
     * 1 when the watermark effects are on; they are taken out of the session before export.
     */
    public int needWatermark;
    public List<Integer> watermarkEffectIds = new ArrayList<>();
    /**
     * Whether frames get the music's frequency data.
     */
    public boolean needFrequency;
    public String bgMusicPath;
    public float bgMusicVolRate;
    /**
     * Used instead of bgMusicPath when set.
     */
    public String magicAudioFilePath;
    /**
     * The filter configuration of the preview session, filled in at export.
     */
    public String filter;
}
