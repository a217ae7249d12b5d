// Stand-in for the YY video SDK (not served): extra data the app hands the renderer with each frame (music rhythm).
package com.ycloud.ymrmodel;

public class MediaSampleExtraInfo {
    private float rhythmQuality;
    private float rhythmStrengthRatio;
    private float rhythmSmoothRatio;
    private byte[] rhythmFrequencyData;

    public void setRhythmQuality(float rhythmQuality) {
        this.rhythmQuality = rhythmQuality;
    }

    public void setRhythmStrengthRatio(float rhythmStrengthRatio) {
        this.rhythmStrengthRatio = rhythmStrengthRatio;
    }

    public void setRhythmSmoothRatio(float rhythmSmoothRatio) {
        this.rhythmSmoothRatio = rhythmSmoothRatio;
    }

    public void setRhythmFrequencyData(byte[] rhythmFrequencyData) {
        this.rhythmFrequencyData = rhythmFrequencyData;
    }
}
