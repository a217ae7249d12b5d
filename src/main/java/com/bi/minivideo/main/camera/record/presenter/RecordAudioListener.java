/*
 * Stores the recorder's latest volume as a fraction of its maximum, in a volatile field so other
 * threads read the newest value.
 */
package com.bi.minivideo.main.camera.record.presenter;

import com.ycloud.api.videorecord.IAudioRecordListener;

/**
 * Keeps the microphone's last volume while recording.
 */
public class RecordAudioListener implements IAudioRecordListener {
    private volatile float volumeRatio;

    @Override
    public void onVolume(int volume, int maxVolume) {
        // A maximum of 0 or less yields 0 instead of a division by zero.
        volumeRatio = maxVolume > 0 ? (float) volume / maxVolume : 0f;
    }

    /**
     * 0..1.
     */
    public float getVolumeRatio() {
        return volumeRatio;
    }
}
